/*
 * Keeps a strip of image thumbnails for a field, backed by two parallel lists: urls for previews
 * and models for upload data. oldIds holds the server image ids loaded by SetValue. Tapping a
 * thumbnail opens a preview; when a cell is given, the preview can delete images, and tapping the
 * cell adds a photo from the camera or the gallery. GetValue rebuilds the value's arrays on each
 * call, putting images that carry base64 into addIdSet and loaded server ids that are no longer
 * present into removeIdSet.
 */
package zaltenix.iasst.t1.view.cell;

import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.controls.interfaces.IZaltenixImagesViewClick;
import zaltenix.iasst.controls.views.ZaltenixImageTabView;
import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.CameraView;
import zaltenix.iasst.device.interfaces.IZaltenixCameraView;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;
import zaltenix.iasst.t1.view.T1PreviewView;

public class T1MultiImageCellView implements IT1CellContentView {

	T1FieldModel field;
	ZaltenixImageTabView image;
	T1PreviewView previewView;
	T1ValueModel value;
	/**
	 * Entry i of urls, entry i of models and the i-th thumbnail describe the same image; every add
	 * and remove touches all three in order.
	 */
	List<ImageModel> models = new ArrayList<ImageModel>();
	List<String> oldIds = new ArrayList<String>();
	List<String> urls = new ArrayList<String>();

	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) {

		field = fm;
		image = new ZaltenixImageTabView(SystemInfo.activity);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemInfo
				.dip2px(50)));
		image.setPadding(0, SystemInfo.dip2px(6), 0, SystemInfo.dip2px(6));

		previewView = new T1PreviewView();

		image.SetImageClick(new IZaltenixImagesViewClick() {

			@Override
			public void Click(final int index) {

				if (urls.size() != 0) {
					previewView.Show(urls, index);
					if (cellView == null) {
						previewView.HideDeleteButton();

					} else {
						previewView.SetDeleteCallback(new BaseRunnable() {

							@Override
							public void run() {

								// The preview reports the index to delete as text; indexes past
								// the end of urls are ignored.
								int index = Integer.parseInt(data.toString());

								if (index < urls.size()) {

									image.RemoveImage(index);
									urls.remove(index);
									models.remove(index);
									if (cellView.GetChangeRun() != null)
										cellView.GetChangeRun().run();
								}
							}
						});
					}
				}
			}
		});

		if (cellView == null) {
			return image;
		} else {
			cellView.GetImageMainView().setVisibility(View.VISIBLE);
			cellView.GetImageView().setImageResource(R.drawable.addimg);

			cellView.GetCellView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					IZaltenixCameraView icv = new IZaltenixCameraView() {

						@Override
						public void Run(String base64String, String url,
								String thumbPath) {
							// An empty url means no photo was taken or picked, so nothing is
							// added.
							if (!url.equals("")) {
								urls.add(url);
								image.AddImage(thumbPath);

								// A random id keys the new image in imageUrls, thumbUrls and
								// addIdSet.
								String id = UUID.randomUUID().toString();
								ImageModel model = new ImageModel(id);

								try {
									model.base64 = URLDecoder.decode(
											base64String, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// The file name is the last path segment; for example,
								// ".../pics/a.jpg" gives "a.jpg", and a url with no slash gives
								// the whole string.
								String[] strs = url.split("/");
								String fileName = strs[strs.length - 1];
								model.fileName = fileName;
								models.add(model);

								if (value.imageUrls == null)
									value.imageUrls = new HashMap<String, String>();

								if (value.thumbUrls == null)
									value.thumbUrls = new HashMap<String, String>();

								// Recording the local paths under the id lets a later SetValue
								// with this value show the local files instead of server links.
								value.imageUrls.put(id, url);
								value.thumbUrls.put(id, thumbPath);

								if (cellView.GetChangeRun() != null)
									cellView.GetChangeRun().run();
							}
						}
					};

					CameraView cv = new CameraView(SystemInfo.activity);

					// takePhotoOnly limits the cell to camera capture; otherwise the user picks an
					// existing photo.
					if (fm.takePhotoOnly)
						cv.TakePhoto(icv, fm.compressType);
					else
						cv.PickPhoto(icv, fm.compressType);
				}
			});

			return image;
		}
	}

	@Override
	public T1ValueModel GetValue() {

		// The value is created here only if SetValue has not supplied one, and it takes the field
		// name.
		if (value == null) {
			value = new T1ValueModel("", "");
			value.name = field.name;
		}
		// the sets are made anew from the images at each read
		value.addIdSet = new JSONArray();
		value.removeIdSet = new JSONArray();

		value.isYun = true;
		value.text = "";
		value.items = new JSONArray();
		value.yunItems = new JSONArray();
		List<String> unRemoves = new ArrayList<String>();
		// For example, with models [A with base64, B without], items lists both, addIdSet gets A
		// only, and B is removed from oldIds below.
		for (ImageModel model : models) {
			if (model.base64 != null) {
				value.AddImageItem(model.id, model.fileName, model.base64);
				value.addIdSet.put(model.id);
			} else {
				unRemoves.add(model.id);
				value.AddImageItem(model.id, model.fileName, "");
			}
		}
		// After this loop, oldIds holds only loaded server images that were deleted; the removal
		// persists, so repeated calls give the same sets.
		for (String id : unRemoves) {
			if (oldIds.contains(id))
				oldIds.remove(id);
		}
		for (String oldId : oldIds) {
			value.removeIdSet.put(oldId);
		}
		return value;
	}

	@Override
	public void SetValue(T1ValueModel vm) {

		value = vm;
		// Clearing all lists and thumbnails first keeps the index correspondence for the reload.
		oldIds.clear();
		urls.clear();
		models.clear();
		image.RemoveAllImages();

		if (vm.items != null && vm.items.length() > 0)
			try {
				for (int i = 0; i < vm.items.length(); i++) {
					JSONObject item = vm.items.getJSONObject(i);
					
					String id = item.getString("value");
					
					String thumbUrl, url;
					
					// Without a recorded local url, both links are built from the server address,
					// the token and the id; otherwise thumbUrls is read with the same id, which
					// the picker fills together with imageUrls.
					if (vm.imageUrls == null
							|| !vm.imageUrls.containsKey(id)) {
						thumbUrl = T1HttpDatabase.serverUrl
								+ "/api/getThumbnail?token="
								+ T1HttpDatabase.token + "&id=" + id;
						url = T1HttpDatabase.serverUrl
								+ "/api/getImage?token=" + T1HttpDatabase.token
								+ "&id=" + id;						
					} else {
						thumbUrl = vm.thumbUrls.get(id);
						url = vm.imageUrls.get(id);
					}
					
					urls.add(url);
					image.AddImage(thumbUrl);

					// The model takes the item's value as its id and its text as the file name;
					// yunItems is used only when it pairs with items index by index.
					ImageModel model = new ImageModel(id);
					model.fileName = item.getString("text");
					
					// Images not yet uploaded keep their data; the rest are existing server images
					if (vm.yunItems.length() == vm.items.length()
							&& vm.yunItems.getJSONObject(i).getString("imageStr").length() > 0)
						model.base64 = vm.yunItems.getJSONObject(i).getString("imageStr");
					else
						oldIds.add(id);					
					
					models.add(model);
				}
			} catch (JSONException e) {
				// A JSON error stops loading at the failing item, and the items before it stay
				// shown.
				e.printStackTrace();
			}
	}

	@Override
	public String CheckData() {
		// A required field with no images returns a message containing the field title.
		return field.required && models.size() == 0 ? "请选择图片 " + field.title : "";
	}

	/**
	 * When base64 is set, the image still has to be uploaded; when it is null, the image already
	 * exists on the server.
	 */
	private class ImageModel {
		public ImageModel(String imageId) {
			id = imageId;
		}

		String id;
		String base64;
		String fileName;
	}

}

/*
 * Provides a form cell for an image field: a 50dp thumbnail that opens a full-size preview when
 * tapped, and, when hosted in a cell, lets the user take or pick a photo by tapping the cell. The
 * camera callback and the preview's delete callback both change the shared imageUrl and value
 * fields, then run the cell's change callback. SetValue fills the same fields from a stored
 * record, GetValue returns them, and CheckData validates them. CreateView must run before SetValue
 * or CheckData, because those use imageView and field.
 */
package zaltenix.iasst.t1.view.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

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

public class T1ImageCellView implements IT1CellContentView {

	T1FieldModel field;
	ImageView imageView;
	T1PreviewView previewView;
	/**
	 * URL of the full-size image; while null a tap on the thumbnail does nothing, and once set
	 * SetValue leaves the cell untouched.
	 */
	String imageUrl;
	/**
	 * Stays null until a photo is taken or SetValue receives a non-empty value; status is "add"
	 * for a newly created record and "update" after any later change.
	 */
	T1ValueModel value;

	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) {
		field = fm;
		imageView = new ImageView(SystemInfo.context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(SystemInfo.dip2px(50),
				SystemInfo.dip2px(50)));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(0, SystemInfo.dip2px(6), 0, SystemInfo.dip2px(6));
		previewView = new T1PreviewView();

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (imageUrl != null) {
					previewView.Show(imageUrl);
					// With no host cell the preview is read-only, so the delete button is hidden.
					if (cellView == null) {
						previewView.HideDeleteButton();
					} else {
						previewView.SetDeleteCallback(new BaseRunnable() {

							@Override
							public void run() {

								// Deleting clears the thumbnail and swaps in an empty value marked
								// "update", so a required field then fails CheckData.
								SystemInfo.imageLoader.displayImage("",
										imageView);
								imageUrl = null;
								value = new T1ValueModel("", "");
								value.status = "update";
								if (cellView.GetChangeRun() != null)
									cellView.GetChangeRun().run();

							}
						});
					}
				}
			}
		});

		// Without a host cell no picker is wired, so the thumbnail is display-only.
		if (cellView == null)
			return imageView;
		else {
			cellView.GetImageMainView().setVisibility(View.VISIBLE);
			cellView.GetImageView().setImageResource(R.drawable.addimg);

			cellView.GetCellView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					IZaltenixCameraView icv = new IZaltenixCameraView() {

						@Override
						public void Run(String base64String, String url,
								String thumbPath) {
							// An empty url means no image came back, and the callback then changes
							// nothing.
							if (!url.equals("")) {

								imageUrl = url;

								SystemInfo.imageLoader.displayImage("file:///"
										+ thumbPath, imageView,
										SystemInfo.displayImageOptions);

								// The first capture builds a new record, passing one random UUID
								// as both constructor arguments; later captures reuse the record.
								if (value == null) {
									String id = UUID.randomUUID().toString();
									value = new T1ValueModel(id, id);
									value.status = "add";
								} else
									value.status = "update";

								value.imageUrl = url;
								value.thumbUrl = thumbPath;
								try {
									// If decoding throws, imageStr keeps its old content and the
									// change callback still runs.
									value.imageStr = URLDecoder.decode(
											base64String, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								if (cellView.GetChangeRun() != null)
									cellView.GetChangeRun().run();
							}
						}
					};

					CameraView cv = new CameraView(SystemInfo.activity);
					// takePhotoOnly chooses the camera over the gallery, and compressType is
					// passed through either way.
					if (fm.takePhotoOnly)
						cv.TakePhoto(icv, fm.compressType);
					else
						cv.PickPhoto(icv, fm.compressType);
				}
			});

			return imageView;
		}
	}

	@Override
	public T1ValueModel GetValue() {
		return value;
	}

	@Override
	public void SetValue(T1ValueModel vm) {
		
		String url = "";
		
		// With an empty vm.value nothing is stored, and url stays empty when handed to the loader.
		if (vm.value.length() > 0) {
			// This keeps an image the user already picked from being replaced by a later SetValue.
			if (imageUrl != null)
				return;

			// A non-empty status marks a local, unsent record, so its thumbnail comes from the
			// file path; otherwise both URLs point at the server, e.g. id 42 gives serverUrl +
			// "/api/getThumbnail?token=<token>&id=42".
			if (vm.status != null && vm.status.length() > 0) {
				url = "file:///" + vm.thumbUrl;
				imageUrl = vm.imageUrl;
			} else {
				url = T1HttpDatabase.serverUrl + "/api/getThumbnail?token="
						+ T1HttpDatabase.token + "&id=" + vm.value;
				imageUrl = T1HttpDatabase.serverUrl + "/api/getImage?token="
						+ T1HttpDatabase.token + "&id=" + vm.value;				
			}
			value = vm;
		}
			
		SystemInfo.imageLoader.displayImage(url, imageView, SystemInfo.displayImageOptions);
	}

	@Override
	public String CheckData() {
		// Returns an empty string when valid; otherwise returns a prompt naming the field title,
		// when the field is required and no image value is present.
		return field.required && (value == null || value.value.length() == 0) ? "请选择图片 " + field.title : "";
	}

}

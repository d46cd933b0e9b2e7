/*
 * Renders an HTML fragment with inline images, some of which stand for videos. SetInnerHtml reads
 * the user's stored font size, rewrites the markup and starts a worker thread that parses it with
 * Html.fromHtml. The image getter loads each picture from a local file or its URL, scales it to
 * the screen width and overlays a play icon on video covers. The parsed text returns through
 * UIHandler, and SetSpanClickable makes every image tappable and applies the chosen font size. The
 * view's context must be an Activity.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.common.ZaltenixFile;
import zaltenix.iasst.controls.common.ZaltenixThread;
import zaltenix.iasst.controls.interfaces.ILocalDatabase;
import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;
import zaltenix.iasst.device.BaseRunnable;

public class ZaltenixTextView extends TextView implements IZaltenixBaseView {

	/**
	 * Stays -1 until setLines is called; CloneView copies it.
	 */
	int lines = -1;

	/**
	 * Size codes that SetSpanClickable compares with textsize.
	 */
	public static final float Big = 0;
	public static final float Middle = 1;
	public static final float Small = 2;
	float textsize = Small;
	/**
	 * Reference to this view for use inside the anonymous classes.
	 */
	ZaltenixTextView self = null;
	ZaltenixThread loadHtmlThread = null;
	boolean IsUserFontSize = false;
	ILocalDatabase LocalDatabase = null;

	DisplayMetrics dm = null;

	/**
	 * Defaults to a full-width, single-line view with an ellipsis at the end. The display metrics
	 * fetched here drive all image scaling, and the cast fails unless the context is an Activity.
	 */
	public ZaltenixTextView(Context context) {
		super(context);		
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setEllipsize(TextUtils.TruncateAt.END);		
		setSingleLine(true);
		this.self = this;
		dm = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		ZaltenixFile.Init(context);
	}

	public void setLines(int value) {
		super.setLines(value);
		lines = value;
		// Zero lines turns single-line mode off, which CloneView relies on when it copies a
		// multi-line view.
		if (lines == 0) {
			setSingleLine(false);
		}
	}

	/**
	 * Also stores the value in textsize, so SetSpanClickable later treats it as a size code.
	 */
	public void setTextSize(float value) {
		super.setTextSize(value);
		textsize = value;
	}

	@Override
	public View CloneView() {
		ZaltenixTextView newTextview = new ZaltenixTextView(getContext());
		ZaltenixBaseView.Clone(newTextview, this);
		newTextview.setText(this.getText());
		// The size is copied in raw pixels because getTextSize returns pixels.
		newTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
		newTextview.setTextColor(this.getTextColors());
		newTextview.setGravity(this.getGravity());
		newTextview.setSingleLine(this.lines <= 1 ? true : false);
		newTextview.setLines(this.lines);
		if (this.getInputType() > 0)
			newTextview.setInputType(this.getInputType());
		return newTextview;
	}

	public void SetInnerHtml(String innerHtml,ILocalDatabase localDatabase) throws JSONException {

		LocalDatabase = localDatabase;
		// The font setting is stored per user, so the current uid is read first and used as the
		// key space.
		String uid = LocalDatabase.GetItem("users", "currentuid", "");
		String fontsize = LocalDatabase.GetItem(uid, "fontsize", "");
		// The stored value is either a JSON object holding FontSize or a bare number, and it
		// replaces textsize. An empty value keeps the current size, and malformed JSON or a
		// non-numeric value throws.
		if (!"".equals(fontsize)) {
			if (fontsize.contains("FontSize")) {
				JSONObject jsObject = new JSONObject(fontsize);
				String size = jsObject.get("FontSize").toString();
				textsize = Float.parseFloat(size);
			}else{
				textsize = Float.parseFloat(fontsize);
			}
		}
		
		
		final String html = FormatText(innerHtml);
		
		//得到播放图标  
		playCoverImage = BitmapFactory.decodeResource(getResources(), R.drawable.go);
		
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Launched from the UI thread. The play icon decoded just above is already set
				// when the worker's image getter calls Together.
				StartThread(html,null);
			}
		});
	}

	/**
	 * Rewrites iframe tags as img so Html.fromHtml passes their src to the image getter. It also
	 * turns newlines into <br/> and escapes "<%" so it shows as text; for example, "a\nb" becomes
	 * "a<br/>b".
	 */
	private String FormatText(String html) {
		return html.replace("<iframe ", "<img ").replace("</iframe>", "</img>").replace("\n", "<br/>").replace("<%", "&lt;%");
	}

	public void MeasuredImage(Drawable drawable, int width, int height) {
		drawable.setBounds(0, 0, width, height);
	}

	/**
	 * Bound to the looper of the thread that builds the view. Message what 9 carries the parsed
	 * text in obj, with arg1 = 1 when the HTML mentioned an m3u8 source.
	 */
	public Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				final CharSequence text = (CharSequence) msg.obj;
				final boolean isVideo = msg.arg1 == 1 ? true : false;
				((Activity)self.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							//如果是视频，停止500毫秒
							if(text.toString().contains(".m3u8")){
								Thread.sleep(500);
							}
						}
						catch(InterruptedException e){
							e.printStackTrace();
						}
						SetSpanClickable(text, isVideo);
					}
				});
			}
		}
	};
	/**
	 * Static, so it is shared by every instance of this view.
	 */
	static boolean HasVideo = false; 
	
	private void StartThread(final String html, final Html.ImageGetter imageGetter) {
		try {			
			// Parsing runs off the UI thread because the image getter may open network streams.
			ZaltenixThread loadHtmlThread = new ZaltenixThread(new BaseRunnable() {		
				@Override
				public void run() {
					Message _msg = new Message();
					_msg.what = 9;
					
					Html.ImageGetter _imageGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							try {
								// For a source containing m3u8, the part after the first @ is the
								// cover image to load. The part before it is the video address
								// used on click.
								String[] sources = source.split("@");
								String tempsource = source;
								if(source.contains("m3u8"))
								{
									source = sources[1];
									HasVideo = true;
								}												
								// A file already at the local path for this source is used instead
								// of downloading.
								File file = new File(ZaltenixFile.GetFilePath(source));
								if (!file.exists()) {
									URL url = new URL(source);
									InputStream is = url.openStream();
									drawable = Drawable.createFromStream(is, "");
									if(tempsource.contains("m3u8")){
										//计算缩放比例
										drawable = ZoomBySize(drawable);
										
										//bitmap形式的drawable
										Bitmap bit = drawableToBitmap(drawable);
										
										//重新设置drawable的边界
										float scale = (dm.widthPixels-40)*dm.density/drawable.getIntrinsicWidth();  
									    // A video cover is first scaled to screen width. Together
									    // then gives it a translucent layer and a centred play
									    // icon, and the result is scaled again.
									    drawable = Together(drawable, bit, (int)(dm.widthPixels*dm.density), (int)(drawable.getIntrinsicHeight()*scale));										
									    drawable = ZoomBySize(drawable);
									}
									else{
										drawable = ZoomBySize(drawable);
									}
									is.close();							
								} else {
									drawable = Drawable.createFromPath(ZaltenixFile.GetFilePath(source));
								}
								// Bounds are set to the final intrinsic size so the span reserves
								// that space. Any exception or out-of-memory error leaves drawable
								// as it was, possibly null, and is only printed.
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							} catch (Exception e) {
								e.printStackTrace();
							}catch(OutOfMemoryError ex){
								System.gc();
								ex.printStackTrace();
							}
							return drawable;
						}
					};
					// arg1 flags video content for SetSpanClickable.
					_msg.arg1 = html.contains("m3u8") ? 1:0;
					// fromHtml calls the image getter once for each img tag, on this worker
					// thread.
					CharSequence chars = Html.fromHtml(html, _imageGetter, null);
					_msg.obj = chars;
					UIHandler.sendMessage(_msg);
				}
			});
			loadHtmlThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Scales to the screen width less 40 px, times density, keeping the aspect ratio. With
	 * widthPixels 720 and density 2, a 340x200 image gets width 1360, scale 4 and height 800.
	 */
	private Drawable ZoomBySize(Drawable drawable) {
		float scale = (dm.widthPixels-40)*dm.density/drawable.getIntrinsicWidth();  
		return ZoomDrawable(drawable, (int)((dm.widthPixels-40) * dm.density), (int)(drawable.getIntrinsicHeight() * scale));
	}
	/**
	 * 缩放图片
	 * @param drawable
	 * @param w
	 * @param h
	 * @return
	 */
	public static Drawable ZoomDrawable(Drawable drawable, int w, int h) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable); //drawable转换成bitmap
		Matrix matrix = new Matrix(); //创建操作图片用的Matrix对象
		float sx = ((float) w / width);//计算水平缩放比例  
		float sy = ((float) h / height); //计算垂直缩放比例  
		matrix.postScale(sx, sy); //设置缩放比例  
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);//建立新的bitmap，其内容是对原bitmap的缩放后的图
		return new BitmapDrawable(newbmp);
	}

	/**
	 * Builds a mutable copy of the parsed text, drops every clickable span it had, and puts a new
	 * clickable span over each image's range. Tapping any image shows the cursor. Only sources
	 * containing m3u8 also start the video player, using the part before the first @.
	 */
	public void SetSpanClickable(CharSequence text,final boolean isVideo) {
		if (text != null) {
			final SpannableString spannable = new SpannableString(text);
			ImageSpan[] imageSpans = spannable.getSpans(0, spannable.length(),
					ImageSpan.class);
			ClickableSpan[] click_spans = spannable.getSpans(0, spannable.length(),
					ClickableSpan.class);
			if(click_spans.length != 0)
			{
				for (ClickableSpan c_span :click_spans) {
					spannable.removeSpan(c_span);
				}
			}
			for (final ImageSpan span : imageSpans) {
				final String image_src = span.getSource();
				int start = spannable.getSpanStart(span);
				int end = spannable.getSpanEnd(span);
				ClickableSpan click_span = new ClickableSpan() {
					public void onClick(View widget) {
						self.setCursorVisible(true);
						
						//点击了图片
						if (image_src.contains("m3u8")) {
							String[] sources = image_src.split("@");							
							String source = sources[0];
							VideoPlayerActivity.start(self.getContext(), source);
						}
					}
				};
				spannable.setSpan(click_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			self.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			self.setText(spannable);
			// LinkMovementMethod routes taps to the clickable spans added above.
			self.setMovementMethod(LinkMovementMethod.getInstance());
			// When the user font is enabled, textsize picks a dimension: 0 gives BigFont, 1 gives
			// MiddleFont and any other value gives SmallFont. The size is applied in pixels, with
			// a sans-serif face and 1.1 line spacing.
			if (IsUserFontSize) {
				Activity act = (Activity) this.getContext();
				float fontsize = act.getResources().getDimension(
						R.dimen.SmallFont);
				if (textsize == Big)
					fontsize = act.getResources()
							.getDimension(R.dimen.BigFont);
				if (textsize == Middle)
					fontsize = act.getResources().getDimension(
							R.dimen.MiddleFont);
				self.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				self.setTypeface(Typeface.SANS_SERIF);
				self.setLineSpacing(0, 1.1f);
			}
		}
	}

	/**
	 * Takes effect on the next SetSpanClickable call.
	 */
	public void SetIsUserFontSize(boolean isUserFontSize) {
		IsUserFontSize = isUserFontSize;
	}

	
	//显示播放图标
	Bitmap playCoverImage;
	
	/**
	 * Copies the base bitmap, darkens it with a black fill at alpha 125 of 255, and draws the play
	 * icon centred. A 1360 px wide base and a 100 px icon put the icon at x = 630. On an exception
	 * the incoming drawable is returned unchanged.
	 */
	public Drawable Together(Drawable drawable,Bitmap baseBitmap, int newWidth,int newHeight){   
		try {
		    Bitmap newBitmap = Bitmap.createBitmap(baseBitmap);   
		    Canvas canvas = new Canvas(newBitmap);                
		    Paint p = new Paint();   
		    // 设置alpha,width,height   
		    int width = baseBitmap.getWidth();
		    int height = baseBitmap.getHeight();
		  //得到播放图片的宽和高  
		    int bitMapWidth = playCoverImage.getWidth();  
		    int bitMapHeight = playCoverImage.getHeight();  
	    	  
        	p.setAlpha(125);   
        	canvas.drawRect(0, 0, width, height, p);  
        	//放置图标  
        	canvas.drawBitmap(playCoverImage, Math.abs(width-bitMapWidth)/2, Math.abs(height-bitMapHeight)/2, new Paint());  
		    // 存储新合成的图片   
		    canvas.save(Canvas.ALL_SAVE_FLAG);   
		    canvas.restore();   
		    drawable = new BitmapDrawable(newBitmap);   
		  
		} catch (Exception e) {   
		    e.printStackTrace();   
		} 
		return drawable;   
	}
	
	/**
	 * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. This also resets the
	 * drawable's bounds to that size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bmp = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888
				);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bmp;
	}
	

}

/*
 * Robolectric tests of the ZaltenixImageView bridge on the image views a page makes through
 * DynamicForm. They cover a single image, a zoom gallery, an image list with remarks and taps, a
 * thumbnail strip, a flipper and a slide show, plus saving a picture to the device. Pictures come
 * from the stub server, or from a local ServerSocket when a reply must come late or be cut short.
 * Helpers reach the inner ImageView, send touches and ask the image loader which address it holds.
 * Await polls for work done on other threads, and Ran returns the task script that ran.
 */
package zaltenix.iasst.dynamic.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.controls.common.ZaltenixFile;

public class ImageObjectsTest extends PageTest {
	ZaltenixImageView ivo;
	String a, b;

	@Before
	public void bridge() {
		ivo = Bridge("ZaltenixImageView");
		a = AppHost.server.base + "/images/a.png";
		// The two pictures on the stub server; their sizes tell them apart in Shows.
		b = AppHost.server.base + "/images/b.png";
	}

	// the picture shown is the server's a.png (4 x 3) or b.png (3 x 5)
	static boolean Shows(View image, int w, int h) {
		// Compares intrinsic size only: 4 by 3 means a.png, 3 by 5 means b.png, and no drawable
		// yet counts as not shown.
		Drawable d = ((ImageView) image).getDrawable();
		return d != null && d.getIntrinsicWidth() == w && d.getIntrinsicHeight() == h;
	}

	static ImageView Image(View v) {
		// Image views come inside a wrapper group, with the picture as its first child.
		return (ImageView) ((ViewGroup) v).getChildAt(0);
	}

	static void Touch(View v, int action, float x) {
		// A touch at x, with y fixed at 10 and event times of 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	// the address the image loader was given for the view
	static String Loads(View image) {
		// Tests compare this with startsWith, so only its start is checked.
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) image);
	}

	@Test
	public void imageShowsItsSourceAndIsSaved() throws Exception {
		df.CreateImageView(a, "i_pic_1", "undefined", "undefined", false, 0, 0, "FIT_CENTER", "0", "");
		ImageView pic = Image(View("i_pic_1"));
		assertTrue(Await(() -> Shows(pic, 4, 3)));
		assertEquals(ImageView.ScaleType.FIT_CENTER, pic.getScaleType());
		// With the first flag true, b is drawn with round corners once loaded.
		ivo.SetSrc(b, true, false, "i_pic_1");
		// once loaded, b is drawn with round corners
		assertTrue(Await(() -> pic.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
		// a secure address is fetched as it is
		ivo.SetSrc(a.replace("http://", "https://"), false, false, "i_pic_1");
		assertTrue(Loads(pic).startsWith(a.replace("http://", "https://")));

		ivo.SaveImage(a);
		// The save goes to the system path, under the name FormatImageName gives the address.
		Path saved = Path.of(ZaltenixFile.GetSystemPath(), ZaltenixFile.FormatImageName(a));
		byte[] served = Files.readAllBytes(Path.of("stubs/server/zaltenix/stubs/images/a.png"));
		// Waits until the length matches the served file, not just until the file exists, since
		// the file shows up before it is full.
		assertTrue(Await(() -> Files.exists(saved) && saved.toFile().length() == served.length));
		assertArrayEquals(served, Files.readAllBytes(saved));
	}

	@Test
	public void zoomGalleryPagesAndReportsMoves() {
		df.CreateZoomImageView("", "i_zoom_1", "undefined", "undefined", false, 0, 0, "undefined", "0", "");
		// Two sources give a pager of two pages; pages are reported to the "moved" task.
		ivo.SetSrcs(new String[] { a, b }, "i_zoom_1");
		ivo.SetMoveEvent("moved", "i_zoom_1");
		ViewPager pager = (ViewPager) ((ViewGroup) View("i_zoom_1")).getChildAt(0);
		Ran();
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(Task("moved", "1"), Ran());
		assertTrue(Await(() -> Shows(pager.getChildAt(1), 3, 5)));
		pager.setCurrentItem(0);
		assertEquals(Task("moved", "2"), Ran());
		// A new set of sources replaces the gallery, and its https address reaches the loader as
		// it is.
		ivo.SetSrcs(new String[] { b.replace("http://", "https://") }, "i_zoom_1");
		Ran();
		assertTrue(Loads(pager.getChildAt(0)).startsWith(b.replace("http://", "https://")));
	}

	@Test
	public void aSaveCutShortLeavesNoFile() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// A port picked by the system, so the test controls the reply byte by byte.
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/c.png";
			Path saved = Path.of(ZaltenixFile.GetSystemPath(), ZaltenixFile.FormatImageName(url));
			ivo.SaveImage(url);
			try (Socket held = server.accept()) {
				// a part of the picture, then the connection drops
				held.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
				assertTrue(Await(() -> Files.exists(saved)));
				// Linger on with a zero timeout makes the close reset the connection instead of
				// ending it normally.
				held.setSoLinger(true, 0);
			}
			// Once the read fails, the partial file must be removed.
			assertTrue(Await(() -> !Files.exists(saved)));
		}
	}

	@Test
	public void imageListKeepsRemarksAndReportsTaps() throws Exception {
		df.CreateImagesView("undefined", "i_list_1", "undefined", "undefined", false, "");
		ViewGroup list = View("i_list_1");
		ivo.SetImageClick("tapped", "i_list_1");
		ivo.AddImage(a, "first", "i_list_1");
		ivo.AddImage(b, "second", "i_list_1");
		ivo.AddImage(a, "third", "i_list_1");
		Ran();
		list.getChildAt(1).performClick();
		// A tap on the second of three images reports index 1.
		assertEquals(Task("tapped", "1"), Ran());
		ivo.RemoveImage(0, "i_list_1");
		ivo.UpdateImage(1, b, "last", "i_list_1");
		// After removing index 0 and replacing index 1, the list holds b "second" and b "last", in
		// that order.
		Ran();
		list.getChildAt(1).performClick();
		assertEquals(Task("tapped", "1"), Ran());
		ivo.GetImageRemarks("remarks", "i_list_1");
		assertEquals(Task("remarks", "[\"second\",\"last\"]"), Ran());
		// Run as from the page's bridge thread, this replaces the list with two images. A remark
		// holding quotes and a comma comes back intact in the JSON.
		AppHost.FromPage(() -> ivo.SetImageRemarks(new String[] { a, b }, new String[] { "r1", "it's r2','r3" }, "i_list_1"));
		assertEquals(2, list.getChildCount());
		ivo.GetImageRemarks("remarks", "i_list_1");
		assertEquals(Task("remarks", "[\"r1\",\"it's r2','r3\"]"), Ran());
		// a tap handler set after the images came
		ivo.SetImageClick("touched", "i_list_1");
		list.getChildAt(1).performClick();
		assertEquals(Task("touched", "1"), Ran());

		// the thumbnail strip
		df.CreateImageTabView("i_tabs_1", "undefined", "undefined", false, "");
		// The strip sits two groups deep inside the view made for the page.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) View("i_tabs_1")).getChildAt(0)).getChildAt(0);
		ivo.SetImageClick("tab", "i_tabs_1");
		ivo.AddImage(a, "i_tabs_1");
		ivo.AddImage(b, "i_tabs_1");
		// Two thumbnails added and the first removed leave one, which then reports index 0.
		ivo.RemoveImage(0, "i_tabs_1");
		Ran();
		assertEquals(1, strip.getChildCount());
		strip.getChildAt(0).performClick();
		assertEquals(Task("tab", "0"), Ran());
		// A new tap handler replaces the old one for images already in the strip.
		ivo.SetImageClick("touched", "i_tabs_1");
		strip.getChildAt(0).performClick();
		assertEquals(Task("touched", "0"), Ran());
	}

	@Test
	public void flipperAndSlideShowTheirImages() {
		df.CreateImageFlipperView("i_flip_1", "undefined", "undefined", false, "");
		df.CreateImageSlideView("i_slide_1", "undefined", "undefined", false, "");
		// sized by the page
		DynamicBaseView dbv = Bridge("DynamicBaseView");
		// Both views get a height from the page before their images are added.
		dbv.SetHeight("200", "i_flip_1");
		dbv.SetHeight("200", "i_slide_1");
		Ran();
		ivo.AddImages(new String[] { a, b }, "i_flip_1");
		ivo.AddImages(new String[] { b, a }, "i_slide_1");
		ViewGroup flipper = View("i_flip_1");
		assertTrue(Await(() -> Shows(flipper.getChildAt(0), 4, 3)));
		ViewGroup slide = (ViewGroup) ((ViewGroup) ((ViewGroup) View("i_slide_1")).getChildAt(0)).getChildAt(0);
		ViewGroup pages = (ViewGroup) slide.getChildAt(0);
		assertTrue(Await(() -> pages.getChildCount() == 2));
		// The slide keeps the order given, b then a, as the flipper's first is a.
		assertTrue(Shows(pages.getChildAt(0), 3, 5));
		assertTrue(Shows(pages.getChildAt(1), 4, 3));
	}

	@Test
	public void flipperShowsTheLastSetInOneViewAndLetsTheFingerGo() throws Exception {
		df.CreateImageFlipperView("i_flip_1", "undefined", "undefined", false, "");
		DynamicBaseView dbv = Bridge("DynamicBaseView");
		dbv.SetHeight("200", "i_flip_1");
		Ran();
		ViewGroup flipper = View("i_flip_1");
		try (ServerSocket server = new ServerSocket(0)) {
			// a set whose picture (a) comes late, and meanwhile another set: its b stays shown
			ivo.AddImages(new String[] { "http://127.0.0.1:" + server.getLocalPort() + "/a.png" }, "i_flip_1");
			Socket held = server.accept();
			ivo.AddImages(new String[] { b }, "i_flip_1");
			// The second set, sent meanwhile, shows b.
			assertTrue(Await(() -> Shows(flipper.getChildAt(0), 3, 5)));
			Object shown = flipper.getChildAt(0).getLayoutParams();
			byte[] png = Files.readAllBytes(Path.of("stubs/server/zaltenix/stubs/images/a.png"));
			// An HTTP/1.0 reply with the full length, ended by closing the socket.
			held.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
			held.getOutputStream().write(png);
			held.close();
			// the late set's end shows the image again
			assertTrue(Await(() -> flipper.getChildAt(0).getLayoutParams() != shown));
			assertTrue(Shows(flipper.getChildAt(0), 3, 5));
		}
		// resized (the device turned): still one image view, with the picture
		dbv.SetWidth("2000", "i_flip_1");
		dbv.SetHeight("3000", "i_flip_1");
		Ran();
		assertEquals(1, flipper.getChildCount());
		View touch = flipper.getChildAt(0);
		assertTrue(Shows(touch, 3, 5));
		// b is drawn 3000 px high, past the most it is enlarged to: a tap comes to an end
		// (on a thread of its own, so that a tap that never ends fails the test instead of hanging it)
		FutureTask<Void> tap = new FutureTask<Void>(() -> {
			Touch(touch, MotionEvent.ACTION_DOWN, 500);
			Touch(touch, MotionEvent.ACTION_UP, 500);
		}, null);
		// A daemon thread does not keep the JVM running if the touch never returns; get then
		// throws after 5 seconds.
		Thread finger = new Thread(tap);
		finger.setDaemon(true);
		finger.start();
		tap.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void slideLoadedWhileHiddenTakesATapAndASwipe() {
		df.CreateImageSlideView("i_slide_1", "undefined", "undefined", false, "");
		((DynamicBaseView) Bridge("DynamicBaseView")).Hide("i_slide_1");
		// The images are added while the slide is hidden, so its pages are laid out with no width.
		ivo.AddImages(new String[] { a, b }, "i_slide_1");
		ViewGroup slide = (ViewGroup) ((ViewGroup) ((ViewGroup) View("i_slide_1")).getChildAt(0)).getChildAt(0);
		ViewGroup pages = (ViewGroup) slide.getChildAt(0);
		assertTrue(Await(() -> pages.getChildCount() == 2));
		((DynamicBaseView) Bridge("DynamicBaseView")).Show("i_slide_1");
		Ran();
		// its pages came with no width, so there is no page to scroll to
		Touch(slide, MotionEvent.ACTION_DOWN, 100);
		Touch(slide, MotionEvent.ACTION_UP, 100);
		Touch(slide, MotionEvent.ACTION_DOWN, 200);
		// A swipe from x 200 to x 10 comes after a plain tap; the check is that neither scrolls
		// and neither throws.
		Touch(slide, MotionEvent.ACTION_UP, 10);
		assertEquals(0, slide.getScrollX());
	}
}

package com.symerio.miaosha.showorder;

import static com.symerio.miaosha.showorder.ShowOrderFeedTest.feed;
import static com.symerio.miaosha.showorder.ShowOrderFeedTest.main;
import static com.symerio.miaosha.showorder.ShowOrderFeedTest.openFeed;
import static com.symerio.miaosha.showorder.ShowOrderFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.symerio.androidphotopickerlibrary.vo.ImageThumbnails;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.photo_picker.ImageGroupActivity;
import com.symerio.miaosha.activity.photo_picker.SelectedImageListConfirmActivitiy;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;
import com.symerio.miaosha.activity.showorder.WaitingToShowActivity;
import com.symerio.stubserver.StubState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish a show-order with photos, its checks and its upload failure. */
public class PublishOrderTest extends AppTestBase {

    /** The order picker the publish screen opens lists orders of status 300; the first row is picked. */
    private static void pickOrder(PublishOrderActivity publish) {
        // The publish screen starts the order picker itself, so the picker's intent is the next
        // started activity.
        Intent pickIntent = shadowOf(publish).getNextStartedActivity();
        WaitingToShowActivity waiting = Robolectric.buildActivity(WaitingToShowActivity.class, pickIntent).setup().get();
        settle();
        ListView orders = waiting.getListView();
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.global_line_main_color),
                ((ColorDrawable) orders.getDivider()).getColor());
        row(orders, 0).performClick();
        // Hands the picker's result code and intent back to publish as the result of the picker's
        // intent.
        shadowOf(publish).receiveResult(pickIntent, shadowOf(waiting).getResultCode(), shadowOf(waiting).getResultIntent());
    }

    /**
     * Writes a 40x30 all-black RGB PNG, creating parent directories, and returns the same file so
     * calls can be nested.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The last child of the top bar is the send control. Two settles run before callers read
     * toasts or server state.
     */
    private static void upload(PublishOrderActivity publish, String words) {
        ((EditText) publish.findViewById(R.id.entry_input_box)).setText(words);
        ViewGroup topBar = (ViewGroup) publish.findViewById(R.id.relativeLayout_pagetitle);
        topBar.getChildAt(topBar.getChildCount() - 1).performClick();
        settle();
        settle();
    }

    /**
     * The last cell of the photo container is the add cell; clicking it opens a dialog, and from
     * is the id of the dialog row to click.
     */
    private static void addPhoto(PublishOrderActivity publish, int from) {
        ViewGroup cells = (ViewGroup) publish.findViewById(R.id.entry_img_picker_container);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(from).performClick();
    }

    /** The phone's media store: the pictures it lists, and a scan that answers with the file's own uri. */
    private static void mediaStore(final File... pictures) {
        // query answers any media-store query with a cursor over the caller's projection, one row
        // per picture and the path in the first column; with no pictures it is empty. call returns
        // the file uri of its argument under EXTRA_STREAM.
        ContentProvider provider = new ContentProvider() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (File picture : pictures) {
                    cursor.addRow(new Object[] {picture.getPath()});
                }
                return cursor;
            }

            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            public boolean onCreate() {
                return true;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Attaching info and registering under the media-store authority routes the app's content
        // resolver calls to this provider.
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }

    /** An intent as another activity receives it: written to a parcel and read back. */
    private static Intent parceled(Intent intent) {
        // Writes the intent into a parcel and reads it back. setDataPosition(0) makes the read
        // start at the beginning.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Set so ImageThumbnails objects in the copied extras can be unparcelled.
        copy.setExtrasClassLoader(ImageThumbnails.class.getClassLoader());
        return copy;
    }

    @Test
    public void publishWithPickedPhotosReloadsFeed() throws Exception {
        login();
        openFeed();
        main.getSupportFragmentManager().findFragmentByTag("tab_show_order").getView().findViewById(R.id.imageView_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<PublishOrderActivity> controller = Robolectric.buildActivity(PublishOrderActivity.class, started.intent).setup();
        PublishOrderActivity publish = controller.get();
        pickOrder(publish);
        assertEquals("保温杯 500ml", ((TextView) publish.findViewById(R.id.seckill_title)).getText().toString());

        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        // Four pictures make the picker's limit reachable.
        mediaStore(png(new File(dir, "p0.png")), png(new File(dir, "p1.png")), png(new File(dir, "p2.png")), png(new File(dir, "p3.png")));
        addPhoto(publish, R.id.from_library);
        ImageGroupActivity picker = Robolectric.buildActivity(ImageGroupActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.image_group_grid);
        for (int i = 0; i < 4; i++) {
            // The fourth click goes past the limit of three, which gives the toast.
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.image_group_confirm).performClick();
        // The picker's confirm starts publish with a new intent; newIntent hands it to the
        // existing publish instance.
        controller.newIntent(shadowOf(picker).getNextStartedActivity());
        ViewGroup cells = (ViewGroup) publish.findViewById(R.id.entry_img_picker_container);
        // Three cells means three photos with no add cell. After a single camera shot below there
        // are two cells, one photo plus the add cell.
        assertEquals(3, cells.getChildCount());

        cells.getChildAt(2).performClick();
        // The intent goes through a parcel, as it would between real activities.
        SelectedImageListConfirmActivitiy confirm = Robolectric.buildActivity(SelectedImageListConfirmActivitiy.class,
                parceled(shadowOf(publish).getNextStartedActivity())).setup().get();
        // Toggling the viewed photo off leaves two photos plus the add cell, and that is why the
        // upload sends two medias.
        confirm.findViewById(R.id.confirm_selected_image_toggle).performClick();
        confirm.findViewById(R.id.confirm_selected_image_ok).performClick();
        controller.newIntent(shadowOf(confirm).getNextStartedActivity());
        assertEquals(3, cells.getChildCount());

        upload(publish, "杯子很保温");
        assertEquals("晒单成功，返现将在1个工作日内到账。", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        StubState.Show show = server.state().shows.get(0);
        assertTrue(show.published);
        assertEquals("杯子很保温", show.content);
        assertEquals(2, show.medias.size());
        // Each media URL minus the server prefix must be a key among the files the server
        // received.
        assertTrue(server.state().files.containsKey(show.medias.get(1).replace("http://127.0.0.1:8080", "")));
        // The picked order's status changes to 400 on publish.
        assertEquals(400, server.state().user(PHONE).orders.get(1).status);

        // Feeds the publish result back to main under the original request code; main then
        // reloads, and the new post is row 0.
        shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        settle();
        assertEquals("杯子很保温", text(row(feed().getRefreshableView(), 0), R.id.showorder_list_user_comment));
    }

    @Test
    public void publishChecksAndPhotoGone() throws Exception {
        login();
        // An empty media store is enough here; photos come from the camera.
        mediaStore();
        ActivityController<PublishOrderActivity> controller = Robolectric.buildActivity(PublishOrderActivity.class).setup();
        PublishOrderActivity publish = controller.get();
        Intent pickIntent = shadowOf(publish).getNextStartedActivity();
        // Cancelling the picker leaves no order, so the first upload is refused for lacking a
        // product.
        shadowOf(publish).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
        upload(publish, "好");
        assertEquals("请选择晒单商品", ShadowToast.getTextOfLatestToast());
        // Clicking the order area starts the picker again, and pickOrder consumes that intent.
        publish.findViewById(R.id.seckill_item_container).performClick();

        pickOrder(publish);
        // Checks run in order: product first, then text, then at least one photo.
        upload(publish, "");
        assertEquals("写点评价吧", ShadowToast.getTextOfLatestToast());
        upload(publish, "好");
        assertEquals("至少晒一张照片啊", ShadowToast.getTextOfLatestToast());

        addPhoto(publish, R.id.take_photo);
        Intent camera = shadowOf(publish).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the PNG at the camera's output uri itself and then returns OK with no
        // data.
        File shot = png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.entry_img_picker_container)).getChildCount());

        // Deletes the captured file before upload, so the photo the screen holds no longer exists.
        int shows = server.state().shows.size();
        for (File f : shot.getParentFile().listFiles()) {
            f.delete();
        }
        upload(publish, "好");
        assertTrue(ShadowToast.showedToast("第1张图片无效请重新选择上传"));
        assertEquals("请求失败请重新上传", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // The server still gains one show record, but it is not published and the screen stays
        // open.
        assertEquals(shows + 1, server.state().shows.size());
        assertFalse(server.state().shows.get(0).published);

        // an upload answered with an empty body fails the publish instead of leaving it waiting
        Constructor<?> uploadReply = Class.forName(PublishOrderActivity.class.getName() + "$uploadFileRresponseHandler")
                .getDeclaredConstructor(PublishOrderActivity.class);
        // Reflection reaches the nested response handler class, whose constructor takes the
        // enclosing activity.
        uploadReply.setAccessible(true);
        ((TextHttpResponseHandler) uploadReply.newInstance(publish)).onSuccess(200, null, "");
        assertEquals("晒单失败,请重试!", ShadowToast.getTextOfLatestToast());
    }
}

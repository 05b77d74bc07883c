/*
 * Tests the SDK's view helpers inside Robolectric activities. They check that onStop dismisses the
 * popup and dialog the SDK was given, that the white-label badge gets a background and opens a
 * site on tap, that RoundedImageView leaves its corners transparent, and that the expandable grid
 * reports the height of all its rows. Only the badge test starts a user session, against the
 * backend SdkTestBase runs.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyveria.wom.ExpandableHeightGridView;
import com.cyveria.wom.RoundedImageView;
import com.cyveria.wom.WhilteLabel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class ViewJobTest extends SdkTestBase {

    private Activity activity() {
        // setup() creates, starts and resumes the activity, and each call gives a new one.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void onStopDismissesTheLaunchPopupAndDialog() {
        Activity activity = activity();
        PopupWindow popup = new PopupWindow(new TextView(activity), 100, 100);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // The popup and dialog are showing before onStop, so the asserts below prove that onStop
        // hid them.
        CyveriaAPI.setLaunchBarPopup(popup);
        CyveriaAPI.setLaunchBarDialog(dialog);

        CyveriaAPI.onStop();
        assertFalse(popup.isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void whiteLabelShowsTheBadgeWhenTheBackendAsksAndATapOpensTheSite() throws Exception {
        // initUser returns only once the SDK holds a current campaign, so the label is built after
        // the session has settled.
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        Activity activity = activity();
        WhilteLabel label = new WhilteLabel(activity, Robolectric.buildAttributeSet().build());
        assertEquals(96, label.getBackground().getIntrinsicWidth());

        // An ACTION_UP event is the tap. The assert then reads the next intent the activity
        // started, whose data must be utmSourceUrl followed by the app's package name.
        label.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(SdkUtils.utmSourceUrl + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Native graphics mode makes draw() paint real pixels into the Bitmap, so the pixel reads
     * below see the clipping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedImageViewClipsToItsRoundedRectangle() {
        RoundedImageView view = new RoundedImageView(activity());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel (2,2) sits in the rounded corner and must be clear. Pixel (100,2) lies on the same
        // top edge but away from the corner and stays red, so only the corners are cut.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
        assertEquals(Color.RED, bitmap.getPixel(100, 2));
    }

    @Test
    public void expandableGridViewMeasuresAllItsRowsWhenWrapped() {
        Activity activity = activity();
        ExpandableHeightGridView grid = new ExpandableHeightGridView(activity);
        grid.setNumColumns(2);
        grid.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Ten null items: only the count matters, since getView ignores the item.
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, new String[10]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(activity);
                cell.setLayoutParams(new AbsListView.LayoutParams(100, 50));
                return cell;
            }
        });
        // Ten cells in two columns make five rows of 50, so the expected height is 250, even
        // though the AT_MOST spec allows only 120.
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.AT_MOST));
        assertEquals(250, grid.getMeasuredHeight());
    }
}

/*
 * Drives the home screen under Robolectric. Each test starts MainActivity through Ui.start, acts
 * on views by id, then checks visibility, texts, the intent sent out or the latest dialog.
 * assertExitQuestion is shared by the exit button path and the Back path, so both must open the
 * same question.
 */
package com.zendafen.esteticpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, the drawer's screens, the e-mail button and the exit question. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsButtonsAndVersionAfterLoading() {
        MainActivity activity = Ui.start();
        for (int id : new int[] {R.id.btcliente, R.id.btreserva, R.id.btexit}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The loading view must already be hidden when Ui.start returns, or the start buttons
        // checked above would sit under it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.carga).getVisibility());
        assertEquals("Versión APP: 1.0", Ui.text(activity, R.id.versiont));
    }

    @Test
    public void drawerOpensItsScreensWithTheirTexts() {
        MainActivity activity = Ui.start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        // Choosing a drawer item takes effect on the looper, so time is advanced before the new
        // screen's text is read.
        Ui.idle(500);
        assertEquals("This is Donde Estamos fragment", Ui.text(activity, R.id.text_aviso));
        drawer.getMenu().performIdentifierAction(R.id.polpriv, 0);
        Ui.idle(500);
        assertEquals("This is politica fragment", Ui.text(activity, R.id.text_politica));
        // screenState is a static field read straight off the class; 1 is the value a drawer
        // screen opened from the start leaves.
        assertEquals(1, MainActivity.screenState);
    }

    @Test
    public void fabWritesAnEmail() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.fab);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertTrue(sent.getData().toString().startsWith("mailto:info@garaje.example"));
    }

    @Test
    public void exitButtonAndBackAskToClose() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.btexit);
        assertExitQuestion();
        // Dismissing first matters: the latest dialog would otherwise still be showing, and the
        // second check could pass even if Back opened nothing.
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        Ui.idle(100);
        assertExitQuestion();
    }

    static void assertExitQuestion() {
        // Only the most recent dialog is read, so a stale dismissed one fails isShowing instead of
        // passing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("¿Realmente desea cerrar la aplicación?", title.getText().toString());
    }
}

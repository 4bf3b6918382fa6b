/*
 * Drives the app in Robolectric as a person would, each step switched on by its system properties
 * and run in a fixed order. Between steps it waits on MainActivity's static requestType and
 * screenState or on a view becoming enabled again, so the next step never meets a screen still
 * loading; at the end it walks the visible view tree for its text and renders the window's decor
 * view into a bitmap.
 */
package com.zendafen.esteticpark;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: not a test. Does the host's part: launches the real MainActivity, lets its timers run,
 * logs in when -Dlogin.user and -Dlogin.password are given, then books a reservation with the form's
 * defaults when -Dbook.flight gives its return flight, opens a reservation when -Dreservation
 * and -Ddni are given, chooses the drawer's item titled -Ddrawer and then presses back when
 * -Dback=true, prints what the screen shows and draws it to target/screen.png. -Dserver.url points
 * the app at a server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Ui.start();
        String user = System.getProperty("login.user");
        if (user != null) {
            Ui.login(activity, user, System.getProperty("login.password", ""));
        }
        String flight = System.getProperty("book.flight");
        // Booking runs only after a login, as it also needs login.user.
        if (user != null && flight != null) {
            Ui.click(activity, R.id.btnmenu);
            Ui.waitFor(() -> MainActivity.requestType == 15 && !activity.progressDialog.isShowing());
            Ui.type(activity, R.id.NVUELOn, flight);
            Ui.click(activity, R.id.btpagarn);
            // Screen state 9 or 2 ends the wait; only on 9 are the two back presses made, the
            // first awaited until the toolbar names the new reservation and the second until state
            // 2 with entrarcliente enabled again.
            Ui.waitFor(() -> MainActivity.screenState == 9 || MainActivity.screenState == 2);
            System.out.println("== booked " + MainActivity.pendingReservation + "; back to its card, then to the list");
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            if (MainActivity.screenState == 9) {
                activity.onBackPressed();
                Ui.waitFor(() -> ("Reserva " + MainActivity.pendingReservation).contentEquals(toolbar.getTitle()));
                activity.onBackPressed();
                Ui.waitFor(() -> MainActivity.screenState == 2 && activity.findViewById(R.id.entrarcliente).isEnabled());
            }
        }
        String reservation = System.getProperty("reservation");
        if (reservation != null) {
            Ui.click(activity, R.id.btreserva);
            Ui.type(activity, R.id.inputreserva, reservation);
            Ui.type(activity, R.id.inputdni, System.getProperty("dni", ""));
            Ui.click(activity, R.id.entrarreserva);
            // entrarreserva being enabled again marks the end of loading, as CardTest.waitLoaded
            // also uses.
            Ui.waitFor(() -> activity.findViewById(R.id.entrarreserva).isEnabled());
        }
        String drawerItem = System.getProperty("drawer");
        if (drawerItem != null) {
            Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                // getTitle returns a CharSequence, hence contentEquals; there is no break, so
                // every item with that title is performed.
                if (drawerItem.contentEquals(menu.getItem(i).getTitle())) {
                    menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                }
            }
        }
        // Boolean.getBoolean is true only when the back property equals "true", ignoring case; the
        // pause before it lets the earlier step settle.
        if (Boolean.getBoolean("back")) {
            Ui.idle(500);
            activity.onBackPressed();
        }
        Ui.idle(1000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        View shown = root;
        // Later entries in this list win, so the last container found showing is the one printed.
        for (int id : new int[] {R.id.contenedor, R.id.contenedor2, R.id.nuevaR, R.id.nav_host_fragment, R.id.webredsys}) {
            // The nav host shows a screen of its own only for a drawer item other than Inicio
            if (activity.findViewById(id).isShown() && (id != R.id.nav_host_fragment
                    || MainActivity.screenState == 1 || MainActivity.screenState == 11)) {
                shown = activity.findViewById(id);
            }
        }
        print(shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog is printed after the screen, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the run fails
        // after printing.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn to target/screen.png");
    }

    private static void print(View view) {
        // isShown is false for anything under a hidden parent, so whole hidden subtrees are
        // skipped; text views print only when their text is non-empty, in depth-first order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

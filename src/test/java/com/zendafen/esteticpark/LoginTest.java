/*
 * Exercises client login, the reservation list and the back paths between start, form, list, card
 * and drawer screens, against the server that the Ui.Server rule provides. USER, PASSWORD and the
 * helpers title, row, rowText and clickToolbarNavigation are package-level so NewBookingTest
 * reuses them. Most steps finish asynchronously, so tests either idle the looper a fixed time or
 * poll with Ui.waitFor. They treat the login button becoming enabled again as the sign that a
 * request has been answered.
 */
package com.zendafen.esteticpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The client's login and list against the server stand-in, and going back from each screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Credentials the server accepts. The list tests expect four reservations for them, and
     * NewBookingTest logs in with the same pair.
     */
    static final String USER = "ana@correo.example";
    static final String PASSWORD = "ana1234";
    /**
     * JUnit only applies a rule held in a public field, and applies it around every test method
     * here.
     */
    @Rule
    public final Ui.Server server = new Ui.Server();

    static String title(MainActivity activity) {
        // The toolbar title is the tests' main signal of the current screen, for example the list,
        // a reservation card or the start title.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    static View row(MainActivity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        // A RecyclerView only binds holders for rows it has laid out, so it is scrolled and idled
        // first. Otherwise findViewHolderForAdapterPosition gives null and reading itemView throws
        // NullPointerException.
        list.scrollToPosition(position);
        Ui.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View row, int id) {
        // TextView is named in full because this file imports no TextView.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loginListsTheUsersReservations() {
        MainActivity activity = Ui.start();
        Ui.login(activity, USER, PASSWORD);
        assertEquals("Mis Reservas", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnmenu).getVisibility());
        assertEquals("ANA GARCIA LOPEZ", Ui.text(activity, R.id.usuario));
        // Rows 0, 2 and 3 are used to cover the NUEVA, EN CURSO and CERRADA states.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.contenedor)).getAdapter().getItemCount());
        View first = row(activity, R.id.contenedor, 0);
        assertEquals("5004", rowText(first, R.id.NordR));
        assertEquals("5678FGH", rowText(first, R.id.MatriculaR));
        assertEquals("NUEVA", rowText(first, R.id.REstadoR));
        // The exit line is gone on a new reservation but visible on the one in course, so its
        // visibility follows the state.
        assertEquals(View.GONE, first.findViewById(R.id.linsalida).getVisibility());
        View inCourse = row(activity, R.id.contenedor, 2);
        assertEquals("EN CURSO", rowText(inCourse, R.id.REstadoR));
        assertEquals(View.VISIBLE, inCourse.findViewById(R.id.linsalida).getVisibility());
        View closed = row(activity, R.id.contenedor, 3);
        assertEquals("CERRADA", rowText(closed, R.id.REstadoR));
        assertEquals("1001", rowText(closed, R.id.FacturaR));
    }

    @Test
    public void missingOrWrongCredentialsAreRefused() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.btcliente);
        Ui.click(activity, R.id.entrarcliente);
        // The user name is checked before the password, so the messages come in this fixed order.
        Ui.snackbar(activity, "Falta el nombre de usuario");
        Ui.type(activity, R.id.inputemail, USER);
        Ui.click(activity, R.id.entrarcliente);
        Ui.snackbar(activity, "Falta la Contraseña");
        Ui.type(activity, R.id.inputpswd, "wrong");
        Ui.click(activity, R.id.entrarcliente);
        // The button is disabled while the request runs, so waiting for it to be enabled again
        // waits for the refusal to be shown.
        Ui.waitFor(() -> activity.findViewById(R.id.entrarcliente).isEnabled());
        assertEquals("Usuario o contraseña incorrectos", Ui.text(activity, R.id.statusc));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
    }

    @Test
    public void rememberedCredentialsLogInAtTheNextStart() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.btcliente);
        ((Switch) activity.findViewById(R.id.nrrecordarc)).setChecked(true);
        Ui.type(activity, R.id.inputemail, USER);
        Ui.type(activity, R.id.inputpswd, PASSWORD);
        Ui.click(activity, R.id.entrarcliente);
        Ui.waitFor(() -> activity.findViewById(R.id.entrarcliente).isEnabled());
        // The second start gets no typing at all; it can only reach the list if the kept
        // credentials log in by themselves.
        MainActivity again = Ui.start();
        Ui.waitFor(() -> "Mis Reservas".equals(title(again)));
        assertEquals(4, ((RecyclerView) again.findViewById(R.id.contenedor)).getAdapter().getItemCount());
    }

    @Test
    public void backButtonOfTheFormReturnsToTheStartButtons() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.btcliente);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btcliente).getVisibility());
        ((android.view.ViewGroup) activity.findViewById(R.id.botonescliente)).getChildAt(0).performClick();
        Ui.idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btcliente).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.inputemail).getVisibility());
    }

    @Test
    public void backFromTheListGoesToTheStartAndFromACardToTheReloadedList() {
        MainActivity activity = Ui.start();
        Ui.login(activity, USER, PASSWORD);
        // Row 1's button opens that reservation's card, whose title carries its number.
        row(activity, R.id.contenedor, 1).findViewById(R.id.imageButton).performClick();
        Ui.waitFor(() -> "Reserva 5001".equals(title(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor2).getVisibility());
        // The card screen leaves 3 in screenState; Back from it must return to 2 with the list
        // shown again.
        assertEquals(3, MainActivity.screenState);
        activity.onBackPressed();
        // Waiting on the enabled button as well as the state makes sure the reloaded list has
        // arrived before its rows are checked.
        Ui.waitFor(() -> MainActivity.screenState == 2 && activity.findViewById(R.id.entrarcliente).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contenedor2).getVisibility());
        assertEquals("Mis Reservas", title(activity));
        // A second Back leaves the list for the start: state 0, list and menu button hidden, and
        // the app title back.
        activity.onBackPressed();
        Ui.idle(100);
        assertEquals(0, MainActivity.screenState);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnmenu).getVisibility());
        assertEquals("Garaje Demo", title(activity));
    }

    static void clickToolbarNavigation(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button has no id, so every ImageButton child of the toolbar is clicked;
        // if there are several, each is pressed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Ui.idle(500);
    }

    @Test
    public void toolbarButtonOfTheListOpensTheDrawer() {
        MainActivity activity = Ui.start();
        Ui.login(activity, USER, PASSWORD);
        clickToolbarNavigation(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer slides in as it is drawn
        for (int frame = 0; frame < 40; frame++) {
            // Each computeScroll call moves the drawer one step; 40 rounds of 16 ms give it about
            // 640 ms of simulated time to settle open.
            drawer.computeScroll();
            Ui.idle(16);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Touches the screen at the middle of this view, as a finger would. */
    static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window position plus half the size gives the centre. For example, a view at (20, 300)
        // that is 200 by 48 is tapped at (120, 324).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching on the decor view sends the touch to whatever lies on top at that point,
        // unlike performClick, which would reach the view even if it were covered.
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up use the same point, 50 ms apart, so the gesture reads as a tap and not as a
        // drag.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle(100);
    }

    /** A drawer screen opened from the list lies over it and takes its touches; back returns to the list. */
    @Test
    public void drawerScreenFromTheListCoversItAndBackReturnsToTheList() {
        MainActivity activity = Ui.start();
        Ui.login(activity, USER, PASSWORD);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        Ui.idle(500);
        assertEquals("Donde Estamos", title(activity));
        // A one-element array lets the anonymous listener record the touch, since a captured local
        // must be effectively final.
        boolean[] listTouched = {false};
        ((RecyclerView) activity.findViewById(R.id.contenedor)).addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
                listTouched[0] = true;
                // Returning false only records the touch and leaves the event to the list.
                return false;
            }
        });
        View text = activity.findViewById(R.id.text_aviso);
        // The map button has no id here and is found as the second child of the text's parent.
        View mapButton = ((android.view.ViewGroup) text.getParent()).getChildAt(1);
        tap(activity, text);
        tap(activity, mapButton);
        // The list never saw either tap, which shows the drawer screen covers it and takes its
        // touches.
        assertFalse(listTouched[0]);
        assertEquals("geo:0,0?q=Deposito+Garaje+Demo", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        Ui.idle(500);
        // Back from a drawer screen opened over the list goes to the list with no exit question,
        // unlike Back on the start screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, MainActivity.screenState);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnmenu).getVisibility());
    }
}

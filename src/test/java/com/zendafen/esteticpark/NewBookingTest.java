/*
 * Tests the new-reservation form: opening it from the list, filling driver, vehicle and company
 * from choice dialogs or new-entry panels, the validation messages, pricing, and booking through
 * to the card and the reloaded list. openForm logs in and waits for the form's first price. submit
 * types id and text pairs, runs one form action and returns the toast it shows. choose answers the
 * latest choice dialog. Several tests call MainActivity's public handlers directly instead of
 * clicking, and read its static fields to know when work has finished. bookElsewhere posts
 * straight to the server to fill the car park.
 */
package com.zendafen.esteticpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a new reservation against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewBookingTest {
    @Rule
    public final Ui.Server server = new Ui.Server();

    /** Logs in and opens the new-reservation form, waiting for its first price. */
    static MainActivity openForm(String user, String password) {
        MainActivity activity = Ui.start();
        Ui.login(activity, user, password);
        Ui.click(activity, R.id.btnmenu);
        // Every check is needed: the form must be shown, its total must exist, requestType must
        // have reached 15 and the progress dialog must be closed. Dropping one lets a test read
        // fields before the first price arrives.
        Ui.waitFor(() -> activity.findViewById(R.id.nuevaR).isShown() && activity.findViewById(R.id.Totaln) != null
                && MainActivity.requestType == 15 && !activity.progressDialog.isShowing());
        return activity;
    }

    @Test
    public void bookingShowsInTheClientsList() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        assertEquals("Nueva Reserva", LoginTest.title(activity));
        assertEquals("ANA GARCIA LOPEZ", Ui.text(activity, R.id.Conductorn));
        assertEquals("1234BCD", Ui.text(activity, R.id.Matriculan));
        // The decimal separator follows the formatter's locale, so it is normalised before
        // comparing.
        assertEquals("14,00 €", Ui.text(activity, R.id.Totaln).replace('.', ','));
        Ui.type(activity, R.id.NVUELOn, "IB3841");
        Ui.click(activity, R.id.btpagarn);
        // Paying leads to screenState 9 with the web view shown; Back from there opens the new
        // reservation's card, not the form.
        Ui.waitFor(() -> MainActivity.screenState == 9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webredsys).getVisibility());
        activity.onBackPressed();
        Ui.waitFor(() -> "Reserva 7001".equals(LoginTest.title(activity)));
        CardTest.waitLoaded(activity);
        assertEquals("PROVISIONAL", CardTest.text(activity, R.id.REstado));
        activity.onBackPressed();
        Ui.waitFor(() -> "Mis Reservas".equals(LoginTest.title(activity)) && activity.findViewById(R.id.entrarcliente).isEnabled());
        // The reloaded list has one more row than the four from login, and pendingReservation
        // holds the new number.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.contenedor)).getAdapter().getItemCount());
        assertEquals("7001", MainActivity.pendingReservation);
    }

    static void choose(int item, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative item presses only the button with nothing picked: choose(-1, BUTTON_POSITIVE)
        // confirms an empty choice, while choose(0, BUTTON_POSITIVE) first picks the first row.
        if (item >= 0) {
            shadowOf(dialog.getListView()).performItemClick(item);
        }
        CardTest.answer(button);
    }

    @Test
    public void aFormThatCannotBeLoadedLeavesTheList() {
        MainActivity activity = Ui.start();
        Ui.login(activity, LoginTest.USER, LoginTest.PASSWORD);
        // serverUrl is static and is changed only after login, so only the form request meets the
        // unreachable address.
        MainActivity.serverUrl = "http://127.0.0.1:1";
        Ui.click(activity, R.id.btnmenu);
        Ui.waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals("No hay datos Nueva Reserva", Ui.text(activity, R.id.statusc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
    }

    @Test
    public void aProvisionalReservationBlocksNewOnes() {
        MainActivity activity = Ui.start();
        Ui.login(activity, "luis@correo.example", "luis1234");
        Ui.click(activity, R.id.btnmenu);
        // The refusal comes on the click itself, so the toast is read with no waiting.
        assertEquals("Tiene una reserva PROVISIONAL, finalicelá antes de hacer nuevas reservas", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nuevaR).getVisibility());
    }

    @Test
    public void choosingADriverAVehicleAndACompanyFillsTheForm() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        Ui.click(activity, R.id.Conductorn);
        choose(-1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Seleccione un Conductor.", ShadowToast.getTextOfLatestToast());
        Ui.click(activity, R.id.Matriculan);
        // Picking a vehicle also fills its model and parking type from that row.
        choose(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("5678FGH", Ui.text(activity, R.id.Matriculan));
        assertEquals("TRANSIT", Ui.text(activity, R.id.Modelon));
        assertEquals("FURGONETA", Ui.text(activity, R.id.TipodeParkingn));
        Ui.click(activity, R.id.Conductorn);
        choose(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("12345678Z", Ui.text(activity, R.id.DNIn));
        assertEquals("612345678", Ui.text(activity, R.id.Tfnon));
        Ui.click(activity, R.id.Recogidan);
        choose(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("FAC EMPRESA", Ui.text(activity, R.id.Recogidan));
        assertEquals("B12345674", Ui.text(activity, R.id.emcifn));
        assertEquals("11", Ui.text(activity, R.id.emidn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datosen).getVisibility());
        Ui.click(activity, R.id.Recogidan);
        // Choosing the second company row hides the company details that the first row showed.
        choose(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("FAC PARTICULAR", Ui.text(activity, R.id.Recogidan));
        assertEquals(View.GONE, activity.findViewById(R.id.datosen).getVisibility());
    }

    /** Fills the fields and presses the button, and gives the message it shows, or "" when none. */
    static String submit(MainActivity activity, Consumer<View> button, Object... fieldsAndTexts) {
        // fieldsAndTexts alternates an Integer id and a String text, so its length must be even.
        // An odd count throws ArrayIndexOutOfBoundsException and a swapped pair throws
        // ClassCastException. Fields left out keep the text typed by earlier calls.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            Ui.type(activity, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
        }
        // Clearing earlier toasts means a press that shows nothing returns "" and not an old
        // message.
        ShadowToast.reset();
        // The action always receives the pay button's view; actions that do not need it simply
        // ignore it.
        button.accept(activity.findViewById(R.id.btpagarn));
        Ui.idle(100);
        String toast = ShadowToast.getTextOfLatestToast();
        return toast == null ? "" : toast;
    }

    @Test
    public void aNewDriverIsCheckedBeforeItFillsTheForm() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        Ui.click(activity, R.id.Conductorn);
        // The neutral button opens the panel for entering a new driver.
        choose(-1, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datoscne).getVisibility());
        Consumer<View> add = activity::nuevoc;
        // Each call fixes one field and uncovers the next check, so the messages follow field
        // order; a rejected DNI letter is reported before the e-mail is checked.
        assertEquals("Introduzca el Conductor.", submit(activity, add));
        assertEquals("Introduzca al menos un apellido.", submit(activity, add, R.id.Conductorne, "PEDRO"));
        assertEquals("Introduzca el DNI.", submit(activity, add, R.id.Conductorne, "PEDRO RUIZ"));
        assertEquals("Letra del DNI incorrecta.", submit(activity, add, R.id.Dnine, "87654321A"));
        assertEquals("Introduzca el E-Mail.", submit(activity, add, R.id.Dnine, "Y1234567X"));
        assertEquals("Introduzca un E-Mail valido.", submit(activity, add, R.id.Emailne, "pedro"));
        assertEquals("Introduzca el Teléfono.", submit(activity, add, R.id.Emailne, "pedro@correo.example"));
        // Nine digits starting with 5, or a number written with a prefix and spaces, are both
        // refused; nine plain digits starting with 6 pass.
        assertEquals("Introduzca un Teléfono valido.", submit(activity, add, R.id.Tfnone, "512345678"));
        assertEquals("Introduzca un Teléfono valido.", submit(activity, add, R.id.Tfnone, "+34 655 44 33 22"));
        // No toast means the driver was accepted: the name and DNI move into the form and the
        // panel hides.
        assertEquals("", submit(activity, add, R.id.Tfnone, "655443322"));
        assertEquals("PEDRO RUIZ", Ui.text(activity, R.id.Conductorn));
        assertEquals("Y1234567X", Ui.text(activity, R.id.DNIn));
        assertEquals(View.GONE, activity.findViewById(R.id.datoscne).getVisibility());
    }

    static void select(MainActivity activity, int spinner, String item) {
        Spinner view = activity.findViewById(spinner);
        // Items are matched by toString. If none matches, the selection is left as it was and the
        // later checks fail instead.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().equals(item)) {
                view.setSelection(i, false);
            }
        }
        // Idling lets the spinner's selection listener run before the next step.
        Ui.idle(200);
    }

    @Test
    public void aNewVehicleNeedsAValidPlateBrandModelAndColour() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        Ui.click(activity, R.id.Matriculan);
        choose(-1, DialogInterface.BUTTON_NEUTRAL);
        // Showing the panel selects its first brand, whose models the app asks for at once
        Ui.waitFor(() -> MainActivity.requestType == 17 && !activity.progressDialog.isShowing());
        Ui.idle(1000);
        Consumer<View> add = activity::nuevov;
        assertEquals("Introduzca la Matrícula.", submit(activity, add));
        // Checks run in order: length first, then format, then characters. 12BCD is too short, the
        // next three have the wrong shape, 4321-KLM is refused for its hyphen, and 4321KLM passes
        // on to the brand check.
        assertEquals("Matrícula al menos 6 caracteres.", submit(activity, add, R.id.Matriculane, "12BCD"));
        assertEquals("Formato Matrícula incorrecto.", submit(activity, add, R.id.Matriculane, "BCDFGH"));
        assertEquals("Formato Matrícula incorrecto.", submit(activity, add, R.id.Matriculane, "12345BCD"));
        assertEquals("Formato Matrícula incorrecto.", submit(activity, add, R.id.Matriculane, "BCDFG123"));
        assertEquals("Carácter no valido en matrícula.", submit(activity, add, R.id.Matriculane, "4321-KLM"));
        assertEquals("Seleccione marca", submit(activity, add, R.id.Matriculane, "4321KLM"));
        select(activity, R.id.Marcane, "SEAT");
        // A new brand brings its own model list, so the test waits until that list holds the model
        // it will choose.
        Ui.waitFor(() -> MainActivity.modelNames.contains("ALHAMBRA") && !activity.progressDialog.isShowing());
        assertEquals("Seleccione modelo", submit(activity, add));
        select(activity, R.id.Modelone, "ALHAMBRA");
        // Choosing the model fills in the parking type by itself.
        assertEquals("FURGONETA", Ui.text(activity, R.id.TipodeParkingne));
        assertEquals("Seleccione color", submit(activity, add));
        select(activity, R.id.Colorne, "AZUL");
        assertEquals("", submit(activity, add));
        assertEquals("4321KLM", Ui.text(activity, R.id.Matriculan));
        assertEquals("SEAT ALHAMBRA AZUL FURGONETA", Ui.text(activity, R.id.Marcan) + " " + Ui.text(activity, R.id.Modelon)
                + " " + Ui.text(activity, R.id.Colorn) + " " + Ui.text(activity, R.id.TipodeParkingn));
        assertEquals(View.GONE, activity.findViewById(R.id.datosvne).getVisibility());
    }

    @Test
    public void aNewCompanyIsCheckedBeforeItIsInvoiced() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        Ui.click(activity, R.id.Recogidan);
        choose(-1, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datosene).getVisibility());
        Consumer<View> add = activity::nuevae;
        assertEquals("Introduzca el nombre de la empresa.", submit(activity, add));
        assertEquals("Introduzca el CIF.", submit(activity, add, R.id.ememprne, "VIAJES NORTE SL"));
        // The refused and accepted CIF differ only in their last character, which is the control
        // digit being checked.
        assertEquals("Dígito de control del CIF incorrecto.", submit(activity, add, R.id.emcifne, "B12345670"));
        assertEquals("Introduzca la dirección.", submit(activity, add, R.id.emcifne, "B12345674"));
        assertEquals("Introduzca el código postal.", submit(activity, add, R.id.emdirene, "CALLE LEON 2"));
        assertEquals("Introduzca la localidad.", submit(activity, add, R.id.emcpne, "35002"));
        assertEquals("", submit(activity, add, R.id.emlocane, "TELDE"));
        assertEquals("VIAJES NORTE SL", Ui.text(activity, R.id.ememprn));
        // emidn reads "new" for a company entered here, where a chosen one showed its id ("11"
        // above).
        assertEquals("new", Ui.text(activity, R.id.emidn));
        assertEquals("FAC EMPRESA", Ui.text(activity, R.id.Recogidan));
        assertEquals(View.GONE, activity.findViewById(R.id.datosene).getVisibility());
    }

    /** Books as another client straight on the server, as its own app would. */
    static void bookElsewhere(String entry, String exit) throws Exception {
        // setDoOutput makes the HTTP connection send a POST body.
        java.net.URLConnection connection = new java.net.URL(MainActivity.serverUrl + "/precionueva.php").openConnection();
        connection.setDoOutput(true);
        // Only the dates are encoded: they hold spaces and colons, while the other values are
        // already URL-safe.
        String form = "username=luis%40correo.example&password=luis1234&ctaviso=16&Tipop=TURISMO&ocuE=1&ocuS=1"
                + "&matricula=9012JKL&dni=X1234567L&fecE=" + java.net.URLEncoder.encode(entry, "UTF-8")
                + "&fecS=" + java.net.URLEncoder.encode(exit, "UTF-8");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the reply sends the request and waits for it; a reply without "OK" in quotes
        // fails the test.
        assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("\"OK\""));
    }

    @Test
    public void priceFollowsDatesAndOccupantsAndAFullCarParkCannotBeBooked() throws Exception {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        // The stay starts 40 days ahead and lasts 3 days, in the dd-MM-yyyy form the date fields
        // take.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 40);
        String entry = new java.text.SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        day.add(java.util.Calendar.DAY_OF_MONTH, 3);
        String exit = new java.text.SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        // The view passed in is ignored. calcprecio is run on the total, then the test waits for
        // the progress dialog to close so the fields and any toast are final.
        Consumer<View> price = view -> {
            activity.calcprecio(activity.findViewById(R.id.Totaln));
            Ui.waitFor(() -> !activity.progressDialog.isShowing());
        };
        assertEquals("", submit(activity, price, R.id.fecEntradan, entry, R.id.horaEn, "10:00", R.id.fecSalidan, exit,
                R.id.horaSn, "10:00", R.id.ocuEn, "6", R.id.ocuSn, "2"));
        // With 6 occupants in and 2 out, the total and the occupant extra must match these
        // amounts, and the extras line and pay button are shown.
        assertEquals("27.00 €", Ui.text(activity, R.id.Totaln).replace(',', '.'));
        assertEquals("6.00 €", Ui.text(activity, R.id.EurosOcun).replace(',', '.'));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linextrasn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btpagarn).getVisibility());
        // Turns dd-MM-yyyy into yyyy-MM-dd for the server: substring(6) is the year, (3, 5) the
        // month and (0, 2) the day.
        String[] iso = {entry.substring(6) + "-" + entry.substring(3, 5) + "-" + entry.substring(0, 2),
                exit.substring(6) + "-" + exit.substring(3, 5) + "-" + exit.substring(0, 2)};
        // Four bookings from 09:00 on the entry day to 12:00 on the exit day cover the whole stay,
        // so the next price request finds the car park full and hides the pay button.
        for (int i = 0; i < 4; i++) {
            bookElsewhere(iso[0] + " 09:00:00", iso[1] + " 12:00:00");
        }
        submit(activity, price);
        assertEquals("PARKING COMPLETO en esas fechas", Ui.text(activity, R.id.msgocupacion));
        assertEquals(View.GONE, activity.findViewById(R.id.btpagarn).getVisibility());
        // The exit is moved to the entry day at 09:00, before the 10:00 entry, so the dates are
        // refused.
        assertEquals("Fecha de Entrada mayor que Fecha de Salida", submit(activity, price, R.id.fecSalidan, entry,
                R.id.horaSn, "09:00"));
        // An entry in the past is reported with its own message, even though the exit is still set
        // before the entry.
        assertEquals("La Fecha de Entrada está en el pasado", submit(activity, price, R.id.fecEntradan, "01-01-2020"));
    }

    @Test
    public void bookingNeedsOccupantsAndTheReturnFlight() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        Consumer<View> book = activity::crearreserva;
        // The return flight is checked first, then occupants, where "0" and an empty field are
        // both refused, and then the dates.
        assertEquals("Introduzca el número de vuelo de regreso.", submit(activity, book));
        assertEquals("El número de Ocupantes es obligatorio", submit(activity, book, R.id.NVUELOn, "IB3841", R.id.ocuEn, "0"));
        assertEquals("El número de Ocupantes es obligatorio", submit(activity, book, R.id.ocuEn, ""));
        assertEquals("Fecha de Entrada mayor que Fecha de Salida", submit(activity, book, R.id.ocuEn, "2", R.id.fecSalidan, "01-01-2020"));
    }

    @Test
    public void toolbarButtonOfTheFormGoesBackToTheList() {
        MainActivity activity = openForm(LoginTest.USER, LoginTest.PASSWORD);
        activity.statusText.setText("Reservas cargadas");
        LoginTest.clickToolbarNavigation(activity);
        // On the form the toolbar button goes back to the list, while on the list the same button
        // opens the drawer.
        Ui.waitFor(() -> "Mis Reservas".equals(LoginTest.title(activity)) && activity.findViewById(R.id.entrarcliente).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nuevaR).getVisibility());
    }
}

/*
 * Robolectric tests of the reservation card in MainActivity, run with the Ui.Server rule. Each
 * test opens a reservation through the start screen's form, then acts on row 0 of contenedor2 and
 * checks texts, visibility, toasts, snackbars and dialogs. reload waits for a new adapter on
 * contenedor2 after actions that change the reservation, while press, answer, pickTime and
 * pickDate idle after each click before the next check.
 */
package com.zendafen.esteticpark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reservation card and its actions against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    @Rule
    public final Ui.Server server = new Ui.Server();

    /** Opens a reservation by its number and DNI, as the start screen's form does. */
    static MainActivity open(String number, String dni) {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.btreserva);
        Ui.type(activity, R.id.inputreserva, number);
        Ui.type(activity, R.id.inputdni, dni);
        Ui.click(activity, R.id.entrarreserva);
        // Every caller waits here, so a test acts on the card only once loading has finished.
        waitLoaded(activity);
        return activity;
    }

    static void waitLoaded(MainActivity activity) {
        Ui.waitFor(() -> activity.findViewById(R.id.entrarreserva).isEnabled() && !activity.progressDialog.isShowing());
        Ui.idle(100);
    }

    /** Does what reloads the card, and waits for the new card. */
    static void reload(MainActivity activity, Runnable action) {
        // The captured adapter is the old card's; an action that leaves contenedor2 with the same
        // adapter never ends the wait.
        Object before = ((RecyclerView) activity.findViewById(R.id.contenedor2)).getAdapter();
        action.run();
        Ui.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.contenedor2)).getAdapter() != before);
        Ui.idle(100);
    }

    static View card(MainActivity activity) {
        // The card is always read as row 0 of contenedor2.
        return LoginTest.row(activity, R.id.contenedor2, 0);
    }

    static String text(MainActivity activity, int id) {
        return LoginTest.rowText(card(activity), id);
    }

    static int visibility(MainActivity activity, int id) {
        return card(activity).findViewById(id).getVisibility();
    }

    static void press(MainActivity activity, int id) {
        card(activity).findViewById(id).performClick();
        Ui.idle(100);
    }

    static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        Ui.idle(100);
    }

    @Test
    public void reservationOpensByNumberAndDni() {
        MainActivity activity = open("5001", "12345678Z");
        // Number 5001 with its DNI opens a new reservation with the pay button hidden and
        // invoicing offered.
        assertEquals("Reserva 5001", LoginTest.title(activity));
        assertEquals("NUEVA", text(activity, R.id.REstado));
        assertEquals("1234BCD", text(activity, R.id.Matricula));
        assertEquals("ANA GARCIA LOPEZ", text(activity, R.id.Conductor));
        assertEquals(View.GONE, visibility(activity, R.id.btpagar));
        assertEquals("FACTURAR", text(activity, R.id.factura));
    }

    @Test
    public void missingNumberOrDniAndAWrongDniAreRefused() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.btreserva);
        Ui.click(activity, R.id.entrarreserva);
        // The number is checked before the DNI.
        Ui.snackbar(activity, "Falta el Numero de Reserva");
        Ui.type(activity, R.id.inputreserva, "5001");
        Ui.click(activity, R.id.entrarreserva);
        Ui.snackbar(activity, "Falta el DNI");
        Ui.type(activity, R.id.inputdni, "00000000T");
        Ui.click(activity, R.id.entrarreserva);
        waitLoaded(activity);
        // A wrong DNI still goes through loading, then leaves the status message and keeps the
        // card list invisible.
        assertEquals("Reserva o DNI incorrectos", Ui.text(activity, R.id.status));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contenedor2).getVisibility());
    }

    @Test
    public void toolbarButtonOfACardOpenedByNumberGoesBackToTheStart() {
        MainActivity activity = open("5001", "12345678Z");
        LoginTest.clickToolbarNavigation(activity);
        // Going back from a card opened by number returns to screen state 0 and the start title.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contenedor2).getVisibility());
        assertEquals(0, MainActivity.screenState);
        assertEquals("Garaje Demo", LoginTest.title(activity));
    }

    @Test
    public void arrivalNoticeIsGivenThenCancelled() {
        MainActivity activity = open("6001", "X1234567L");
        assertEquals("EN CURSO", text(activity, R.id.REstado));
        assertEquals(View.VISIBLE, visibility(activity, R.id.avisoll));
        press(activity, R.id.avisoll);
        // Giving the notice is confirmed in a dialog, and the confirmation reloads the card with
        // the cancel label, the first bus message, refresh shown and modify hidden.
        reload(activity, () -> answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("ANULAR AVISO", text(activity, R.id.avisoll));
        assertEquals(activity.getString(R.string.msgestador0), text(activity, R.id.msgestador));
        assertEquals(View.VISIBLE, visibility(activity, R.id.refrescar));
        assertEquals(View.GONE, visibility(activity, R.id.modificar));
        reload(activity, () -> press(activity, R.id.refrescar));
        assertEquals("ANULAR AVISO", text(activity, R.id.avisoll));
        // Cancelling reloads straight from the press, with no dialog, and removes the bus message.
        reload(activity, () -> press(activity, R.id.avisoll));
        assertEquals("AVISO DE LLEGADA", text(activity, R.id.avisoll));
        assertEquals(View.GONE, visibility(activity, R.id.msgestador));
    }

    @Test
    public void cancellingNeedsAReasonAndMakesTheReservationBaja() {
        MainActivity activity = open("6002", "X1234567L");
        assertEquals("PROVISIONAL", text(activity, R.id.REstado));
        press(activity, R.id.baja);
        // The first attempt is backed out of; the second confirms with no cause and is refused
        // with a toast; the third picks cause 0 and confirms.
        NewBookingTest.choose(1, DialogInterface.BUTTON_NEGATIVE);
        press(activity, R.id.baja);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Seleccione una causa.", ShadowToast.getTextOfLatestToast());
        press(activity, R.id.baja);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        reload(activity, () -> answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("BAJA", text(activity, R.id.REstado));
        assertEquals(View.GONE, visibility(activity, R.id.baja));
    }

    @Test
    public void anInvoicedReservationRefusesCancellingAndChanges() {
        MainActivity activity = open("5003", "12345678Z");
        assertEquals("CERRADA", text(activity, R.id.REstado));
        assertEquals(View.VISIBLE, visibility(activity, R.id.factura));
        // resbaja is called directly because a closed card hides its cancel button; the toast
        // shows that the handler itself also refuses.
        activity.resbaja(null);
        assertEquals("Reserva Facturada no admite modificaciones..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoicingThenViewingOpensTheInvoicePdf() throws Exception {
        MainActivity activity = open("5001", "12345678Z");
        press(activity, R.id.factura);
        // Confirming invoicing reloads the card with the view label; the second press then waits
        // for requestType to return to 0 before the started ACTION_VIEW intent is read.
        reload(activity, () -> answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("VER FACTURA", text(activity, R.id.factura));
        press(activity, R.id.factura);
        Ui.waitFor(() -> MainActivity.requestType == 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MainActivity.serverUrl + "/facpdf/reserva5001.pdf", view.getDataString());
        // The PDF address is opened for real to check that the server serves it as
        // application/pdf.
        java.net.URLConnection pdf = new java.net.URL(view.getDataString()).openConnection();
        assertEquals("application/pdf", pdf.getContentType());
    }

    @Test
    public void aReservationWithSomethingPendingIsNotInvoiced() {
        MainActivity activity = open("5004", "12345678Z");
        // Called directly because 5004 owes money and its invoice button is hidden; the handler
        // still asks for confirmation, then refuses.
        activity.resfactura(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reserva no Facturable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesAreStoredAndShownOnTheReloadedCard() {
        MainActivity activity = open("5001", "12345678Z");
        Ui.type(activity, R.id.ocuE, "3");
        Ui.type(activity, R.id.NVUELO, "IB3999");
        Ui.type(activity, R.id.Observaciones, "silla de bebé");
        // The changed fields are saved by modify and read back from the reloaded card, with
        // Observaciones compared trimmed.
        reload(activity, () -> press(activity, R.id.modificar));
        assertEquals("3", text(activity, R.id.ocuE));
        assertEquals("IB3999", text(activity, R.id.NVUELO));
        assertEquals("silla de bebé", text(activity, R.id.Observaciones).trim());
        press(activity, R.id.modificar);
        // Pressing modify again with nothing edited only shows a toast, awaited rather than read
        // at once.
        Ui.waitFor(() -> "No hay cambios en la reserva.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changesAreCheckedBeforeSending() {
        MainActivity activity = open("5001", "12345678Z");
        // Checks run in order: zero occupants first, then an entry after the exit, then an entry
        // in the past, each stopping the change with a toast.
        Ui.type(activity, R.id.ocuS, "0");
        press(activity, R.id.modificar);
        assertEquals("El número de Ocupantes es obligatorio", ShadowToast.getTextOfLatestToast());
        Ui.type(activity, R.id.ocuS, "2");
        String exitDate = text(activity, R.id.fecSalida);
        // Entry on the exit's own day at 23:45, with exit at 10:00, puts the entry after the exit.
        Ui.type(activity, R.id.fecEntrada, exitDate);
        Ui.type(activity, R.id.horaE, "23:45");
        Ui.type(activity, R.id.horaS, "10:00");
        press(activity, R.id.modificar);
        assertEquals("Fecha de Entrada mayor que Fecha de Salida", ShadowToast.getTextOfLatestToast());
        Ui.type(activity, R.id.fecEntrada, "01-01-2020");
        press(activity, R.id.modificar);
        assertEquals("La Fecha de Entrada está en el pasado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingWhatIsPendingOpensThePaymentPageAndBackReloadsTheCard() {
        MainActivity activity = open("5004", "12345678Z");
        assertEquals("PAGAR 43.0 €", text(activity, R.id.btpagar));
        assertEquals(View.GONE, visibility(activity, R.id.factura));
        // Paying switches to screen state 8 with the payment page loaded from the server address
        // in the webredsys view.
        press(activity, R.id.btpagar);
        assertEquals(8, MainActivity.screenState);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webredsys).getVisibility());
        assertEquals(MainActivity.serverUrl + "/ceca/pagar_ceca.php",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webredsys)).getLastLoadedUrl());
        // Back from the payment page hides it and reloads the card; the same amount still shows,
        // since nothing was paid.
        reload(activity, activity::onBackPressed);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.webredsys).getVisibility());
        assertEquals("PAGAR 43.0 €", text(activity, R.id.btpagar));
    }

    /** Picks a time in the dialog that the field opens. */
    static String pickTime(MainActivity activity, int field, int hour, int minute) {
        // Returns the text the card's handler wrote back, which may differ from the picked time.
        press(activity, field);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
        return text(activity, field);
    }

    @Test
    public void entryTimeIsRoundedToQuarterHoursWithinOpeningHours() {
        MainActivity activity = open("5001", "12345678Z");
        Ui.type(activity, R.id.fecEntrada, "20-11-2030");
        // Traced by these picks: 10:38 rounds down to 10:30, 1:50 becomes 00:45 with a warning,
        // 3:20 moves on to 04:45, and 6:14 rounds down to 06:00.
        assertEquals("10:30", pickTime(activity, R.id.horaE, 10, 38));
        assertEquals("00:45", pickTime(activity, R.id.horaE, 1, 50));
        Ui.snackbar(activity, "REVISE LA HORA DE ENTRADA");
        assertEquals("04:45", pickTime(activity, R.id.horaE, 3, 20));
        assertEquals("06:00", pickTime(activity, R.id.horaE, 6, 14));
    }

    @Test
    public void exitTimeMovesOutOfTheClosedHours() {
        MainActivity activity = open("5001", "12345678Z");
        Ui.type(activity, R.id.fecSalida, "22-11-2030");
        // Exit at 3:29 moves back to 02:15 with a warning, 4:00 moves on to 04:45, and 23:59
        // rounds down to 23:45.
        assertEquals("02:15", pickTime(activity, R.id.horaS, 3, 29));
        Ui.snackbar(activity, "REVISE LA HORA DE SALIDA");
        assertEquals("04:45", pickTime(activity, R.id.horaS, 4, 0));
        assertEquals("23:45", pickTime(activity, R.id.horaS, 23, 59));
    }

    @Test
    public void christmasEveningsAndMorningsCannotBeChosen() {
        MainActivity activity = open("5001", "12345678Z");
        // Next year keeps these Christmas dates in the future whenever the test runs.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        Ui.type(activity, R.id.fecEntrada, "24-12-" + year);
        Ui.type(activity, R.id.horaE, "10:00");
        // 18:00 on the 24th is refused: the time stays 10:00 and a snackbar explains why.
        assertEquals("10:00", pickTime(activity, R.id.horaE, 18, 0));
        Ui.snackbar(activity, "Fecha y Hora no disponible, por las Fiestas Navideñas");
        Ui.type(activity, R.id.fecEntrada, "20-12-" + year);
        Ui.type(activity, R.id.fecSalida, "21-12-" + year);
        // Months are zero-based, so 11 is December; choosing the 25th as entry, after the exit on
        // the 21st, moves the exit to the 25th too.
        pickDate(activity, R.id.fecEntrada, year, 11, 25);
        assertEquals("25-12-" + year, text(activity, R.id.fecEntrada));
        assertEquals("25-12-" + year, text(activity, R.id.fecSalida));
        Ui.type(activity, R.id.horaS, "07:00");
        // With the exit at 07:00, 1 January is refused and the exit stays on the 25th.
        pickDate(activity, R.id.fecSalida, year + 1, 0, 1);
        assertEquals("25-12-" + year, text(activity, R.id.fecSalida));
        Ui.type(activity, R.id.horaE, "18:00");
        // With the entry at 18:00, choosing the 31st is refused and the entry stays on the 25th.
        pickDate(activity, R.id.fecEntrada, year, 11, 31);
        assertEquals("25-12-" + year, text(activity, R.id.fecEntrada));
    }

    /**
     * month is zero-based, as DatePickerDialog.updateDate expects.
     */
    static void pickDate(MainActivity activity, int field, int year, int month, int day) {
        press(activity, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
    }
}

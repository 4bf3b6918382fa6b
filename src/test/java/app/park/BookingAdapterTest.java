/*
 * Robolectric tests that bind BookingItem rows to BookingAdapter cards inside a real MainActivity
 * and read the resulting views. Each row starts from item's baseline with future dates, no
 * invoice, no notice and a total, and a test changes only the fields under check; bind feeds every
 * given row to one holder, so the last row decides what is seen.
 */
package app.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card's display rules: which buttons and texts each state, payment state and notice shows. */
@RunWith(RobolectricTestRunner.class)
public class BookingAdapterTest {

    private static BookingItem item(String status, String paid, double pending) {
        BookingItem item = new BookingItem();
        item.status = status;
        item.paid = paid;
        item.pendingPayment = pending;
        item.entryDate = "2030-03-01 10:00:00";
        item.exitDate = "2030-03-05 10:00:00";
        item.pickup = "FAC PARTICULAR";
        item.invoice = "0";
        item.total = "28.00";
        item.extras = "no";
        item.arrivalNotice = "0";
        return item;
    }

    private MainActivity activity;

    /** Binds the rows in turn to one holder, as a list that recycles it does. */
    private BookingAdapter.BookingHolder bind(BookingItem... rows) {
        // The activity is built once per test instance and shared by every bind call in that test.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        BookingAdapter adapter = new BookingAdapter(activity, new ArrayList<>(Arrays.asList(rows)));
        BookingAdapter.BookingHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        for (int i = 0; i < rows.length; i++) {
            // Binding each row in order to the same holder means that state left by an earlier row
            // must be undone by the next bind.
            adapter.onBindViewHolder(holder, i);
        }
        return holder;
    }

    @Test
    public void paymentStateDecidesThePayAndInvoiceButtons() {
        BookingAdapter.BookingHolder owed = bind(item("A", "PDTPAGO", 12.5));
        // A positive pending amount goes into the pay label, and the invoice button stays hidden
        // while something is owed.
        assertEquals("PAGAR 12.5 €", owed.payButton.getText().toString());
        assertEquals(View.GONE, owed.invoiceButton.getVisibility());
        // A negative amount hides the pay button and shows the refund with its sign dropped.
        BookingAdapter.BookingHolder refund = bind(item("A", "PDTPAGO", -12.5));
        assertEquals(View.GONE, refund.payButton.getVisibility());
        assertEquals("Puede solicitar devolución: 12.5 €", refund.refundMessage.getText().toString());
        BookingAdapter.BookingHolder unpaid = bind(item("A", "NO PAGADA", 28));
        assertEquals(View.VISIBLE, unpaid.payButton.getVisibility());
        assertEquals(View.GONE, unpaid.invoiceButton.getVisibility());
        BookingItem credit = item("A", "CREDITO", 0);
        // With invoice "0" a credit reservation offers no invoice; once an invoice number is set
        // the invoice button appears and the pay button does not.
        assertEquals(View.GONE, bind(credit).invoiceButton.getVisibility());
        credit.invoice = "1005";
        BookingAdapter.BookingHolder invoiced = bind(credit);
        assertEquals(View.GONE, invoiced.payButton.getVisibility());
        assertEquals(View.VISIBLE, invoiced.invoiceButton.getVisibility());
        BookingItem free = item("A", "PAGADA", 0);
        free.total = "0.00";
        assertEquals(View.GONE, bind(free).invoiceButton.getVisibility());
    }

    @Test
    public void aRecycledCardShowsOnlyTheStateOfItsNewRow() {
        BookingItem owed = item("A", "PDTPAGO", 12.5);
        BookingAdapter.BookingHolder fresh = bind(owed);
        // The closed, paid row is bound first and the owed row second; each assertion checks a
        // view that the owed row must show as it would on a fresh holder, with the flight text
        // colour compared against one that never saw the closed row.
        BookingAdapter.BookingHolder holder = bind(item("C", "PAGADA", 0), owed);
        assertEquals(View.VISIBLE, holder.payButton.getVisibility());
        assertEquals(View.VISIBLE, holder.entryDateField.getVisibility());
        assertEquals(View.VISIBLE, holder.exitTimeField.getVisibility());
        assertEquals(View.GONE, holder.exitDate.getVisibility());
        assertTrue(holder.occupancyStartField.isFocusableInTouchMode());
        assertEquals(fresh.flightNumber.getCurrentTextColor(), holder.flightNumber.getCurrentTextColor());
        NewBookingItem company = new NewBookingItem();
        company.clientType = "1";
        NewBookingItem particular = new NewBookingItem();
        particular.clientType = "0";
        NewBookingAdapter form = new NewBookingAdapter(activity, new ArrayList<>(Arrays.asList(company, particular)));
        NewBookingAdapter.NewBookingHolder card = form.onCreateViewHolder(new FrameLayout(activity), 0);
        // The company form card is bound before the private one, so the private card's plain
        // "PAGAR" label shows nothing carried over.
        form.onBindViewHolder(card, 0);
        form.onBindViewHolder(card, 1);
        assertEquals("PAGAR", card.payButton.getText().toString());
    }

    @Test
    public void noticeShowsTheBusStateMessage() {
        BookingItem item = item("E", "PAGADA", 0);
        item.arrivalNotice = "1";
        // Positions 0, 1, 3, 4 and 9 each have their own message; "2" falls back to the plain
        // msgestador string.
        String[] positions = {"0", "1", "3", "4", "9", "2"};
        int[] messages = {R.string.msgestador0, R.string.msgestador1, R.string.msgestador3, R.string.msgestador4,
                R.string.msgestador9, R.string.msgestador};
        for (int i = 0; i < positions.length; i++) {
            item.busPosition = positions[i];
            BookingAdapter.BookingHolder holder = bind(item);
            assertEquals(holder.itemView.getContext().getString(messages[i]), holder.stateMessage.getText().toString());
            assertEquals("ANULAR AVISO", holder.cancelNoticeButton.getText().toString());
            assertEquals(View.GONE, holder.modifyButton.getVisibility());
        }
    }

    @Test
    public void statusDecidesTheLabelAndWhatCanBeChanged() {
        String[][] labels = {{"A", "NUEVA"}, {"E", "EN CURSO"}, {"B", "BAJA"}, {"C", "CERRADA"}, {"P", "PROVISIONAL"}, {"X", "ERROR"}};
        for (String[] label : labels) {
            BookingAdapter.BookingHolder holder = bind(item(label[0], "PAGADA", 0));
            assertEquals(label[1], holder.state.getText().toString());
            // Only new (A) and in-progress (E) reservations get an editable exit date; the rest
            // show it as fixed text, and only P offers cancelling.
            boolean editable = label[0].equals("A") || label[0].equals("E");
            assertEquals(editable ? View.VISIBLE : View.GONE, holder.exitDateField.getVisibility());
            assertEquals(editable ? View.GONE : View.VISIBLE, holder.exitDate.getVisibility());
            assertEquals(label[0].equals("P") ? View.VISIBLE : View.GONE, holder.cancelButton.getVisibility());
        }
        BookingItem notes = item("A", "PAGADA", 0);
        notes.notes = "CAMBIOS APP -silla";
        notes.extras = "si";
        BookingAdapter.BookingHolder holder = bind(notes);
        // Only the text after the "CAMBIOS APP -" marker reaches the observations field, and
        // extras "si" shows the extras block while hiding the pickup spinner.
        assertEquals("silla", holder.observations.getText().toString());
        assertEquals(View.VISIBLE, holder.extrasLayout.getVisibility());
        assertEquals(View.GONE, holder.pickupSpinner.getVisibility());
    }
}

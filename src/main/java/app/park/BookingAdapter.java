/*
 * Turns a list of BookingItem records into booking cards for a RecyclerView. onCreateViewHolder
 * inflates R.layout.item2, and BookingHolder looks up its views once and keeps their starting
 * colours. onBindViewHolder then fills the texts through formatDateTime, formatDate and
 * formatTime, and sets each card's visibility, labels, colours and editability. Each bind first
 * puts back every view state it may change. It then runs the payment, pickup, extras, invoice and
 * status checks, and ends with rules that override the status branches. Binding also writes the
 * static MainActivity.totalAmount and reads MainActivity.hasCompanies and
 * MainActivity.parseDateTime.
 */
package app.park;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Binds BookingItem rows into R.layout.item2 cards. onBindViewHolder picks each card's visible
 * controls from paid, status, invoice and total, and the later checks there override the
 * earlier ones.
 */
public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingHolder> {

    /**
     * Besides inflating cards, its Context resolves the colours used for locked fields and for the
     * provisional state.
     */
    public final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getItemCount and every bind read the caller's current list
     * directly.
     */
    public final ArrayList<BookingItem> items;

    public BookingAdapter(Context context, ArrayList<BookingItem> items) {

        inflater = LayoutInflater.from(context);

        this.items = items;

    }

    @Override
    public BookingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the card its layout params while
        // leaving RecyclerView to attach it.
        View view = inflater.inflate(R.layout.item2, parent, false);
        BookingHolder holder = new BookingHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(BookingHolder holder, int position) {
        // Every BookingItem string read through equals below must be non-null, or the bind throws
        // NullPointerException.
        holder.messageText.setText(items.get(position).message);
        holder.plate.setText(items.get(position).plate);
        // Entry and exit are each written both as one read-only text and as separate editable date
        // and time fields. Which pair is visible is decided further down; an unparseable value
        // shows as "".
        holder.entryDate.setText(formatDateTime(items.get(position).entryDate));
        holder.entryDateField.setText(formatDate(items.get(position).entryDate));
        holder.entryTimeField.setText(formatTime(items.get(position).entryDate));
        holder.exitDate.setText(formatDateTime(items.get(position).exitDate));
        holder.exitDateField.setText(formatDate(items.get(position).exitDate));
        holder.exitTimeField.setText(formatTime(items.get(position).exitDate));

        // A recycled holder keeps what its earlier row set, so every view that the checks below
        // change starts again as the layout gives it.
        holder.payButton.setVisibility(View.VISIBLE);
        holder.payButton.setText("PAGAR");
        holder.invoiceButton.setVisibility(View.VISIBLE);
        holder.invoiceButton.setText("VER FACTURA");
        holder.refundMessage.setVisibility(View.VISIBLE);
        holder.refundMessage.setText("");
        holder.cancelNoticeButton.setVisibility(View.GONE);
        holder.cancelNoticeButton.setText("AVISO DE LLEGADA");
        holder.refreshButton.setVisibility(View.GONE);
        holder.modifyButton.setVisibility(View.VISIBLE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.stateMessage1.setVisibility(View.GONE);
        holder.stateMessage.setVisibility(View.GONE);
        holder.state.setTextColor(holder.textColors);
        holder.pickupSpinner.setVisibility(View.VISIBLE);
        holder.pickupText.setVisibility(View.GONE);
        holder.entryDateField.setVisibility(View.VISIBLE);
        holder.entryTimeField.setVisibility(View.VISIBLE);
        holder.entryDate.setVisibility(View.GONE);
        holder.exitDateField.setVisibility(View.VISIBLE);
        holder.exitTimeField.setVisibility(View.VISIBLE);
        holder.exitDate.setVisibility(View.GONE);
        // setFocusableInTouchMode(true) also makes the view focusable again, which undoes
        // setFocusable(false) left by a locked row that used this holder before.
        for (EditText field : new EditText[] {holder.occupancyStartField, holder.occupancyEndField, holder.flightNumber, holder.observations}) {
            field.setFocusableInTouchMode(true);
            field.setTextColor(holder.fieldColors);
        }
        holder.observations.setHintTextColor(holder.hintColors);
        // The colour of the fields that can no longer be changed
        int lockedColor = ContextCompat.getColor(inflater.getContext(), R.color.cs1);

        // The comparisons are exact and case-sensitive. A paid value outside every branch leaves
        // pay and invoice as the reset made them. CREDITO also hides the invoice button, but the
        // last check of the method can show it again.
        if(items.get(position).paid.equals("PAGADA") || items.get(position).paid.equals("CREDITO")  || items.get(position).paid.equals("BONO")  || items.get(position).paid.equals("CON PUNTOS") ) {
            holder.payButton.setVisibility(View.GONE);
            if(items.get(position).paid.equals("CREDITO"))
                holder.invoiceButton.setVisibility(View.GONE);
        }
        else if(items.get(position).paid.equals("PDTPAGO")) {
            // A positive pending amount is still owed and zero is settled. Negative means overpaid,
            // and the refund text shows the amount negated, so -12.5 reads "12.5 €".
            if(items.get(position).getPendingAmount() > 0) {
                // getPendingAmount is called afresh for the label, the sign tests and the refund
                // text, so all of them see the same value only if BookingItem computes it the same
                // way each time.
                holder.payButton.setText("PAGAR " + items.get(position).getPendingAmount() + " €");
                holder.invoiceButton.setVisibility(View.GONE);
            }
            else {
                holder.payButton.setVisibility(View.GONE);
                if(items.get(position).getPendingAmount() < 0)
                    holder.refundMessage.setText("Puede solicitar devolución: " + (-items.get(position).getPendingAmount()) + " €");
            }
        }
        else if(items.get(position).paid.equals("NO PAGADA")) {
            // An unpaid booking keeps the plain "PAGAR" label set by the reset.
            holder.invoiceButton.setVisibility(View.GONE);
        }
        // Written on every bind, so the static holds the pending amount of whichever row was bound
        // last, and scrolling changes it.
        MainActivity.totalAmount = items.get(position).getPendingAmount();
        holder.driver.setText(items.get(position).driver);
        holder.dni.setText(items.get(position).dni);
        holder.email.setText(items.get(position).email);
        holder.pickupMode.setText(items.get(position).collective);
        holder.phone.setText(items.get(position).phone);
        holder.brand.setText(items.get(position).brand);
        holder.model.setText(items.get(position).model);
        holder.color.setText(items.get(position).color);
        // Occupancy values are shown as stored. The status branches below may make these fields
        // read-only.
        holder.occupancyStartField.setText(items.get(position).occupantsIn);
        holder.occupancyEndField.setText(items.get(position).occupantsOut);
        holder.parkingType.setText(items.get(position).parkingType);
        holder.pickupText.setText(items.get(position).pickup);

        // Select the spinner entry matching the booking's pickup
        Spinner sp = holder.pickupSpinner ;
        String value = items.get(position).pickup ;
        // The loop has no break and uses contains, so with several matching entries the last one
        // is selected. When nothing matches, the spinner keeps the selection it already had.
        // pickup must be non-null.
        for (int i=0;i<sp.getAdapter().getCount();i++){
            if (sp.getAdapter().getItem(i).toString().contains(value)){
                sp.setSelection(i);
            }
        }
        // With no companies the pickup becomes plain text. The check after the status branches
        // swaps it the same way for any status other than A and E.
        if(MainActivity.hasCompanies == 0){
            holder.pickupSpinner.setVisibility(View.GONE);
            holder.pickupText.setVisibility(View.VISIBLE);
        }

        String observations = items.get(position).notes;
        // Every occurrence of the prefix is removed, but the space after it stays: "CAMBIOS APP -
        // late" becomes " late".
        observations = observations.replace("CAMBIOS APP -", "");
        holder.observations.setText(observations);
        // The stored total string is shown unchanged with " €" added. The same string is later
        // compared with "0.00" to hide the invoice button.
        holder.total.setText(items.get(position).total + " €");
        holder.occupancyEuros.setText(items.get(position).washPrice + " €");

        holder.flightNumber.setText(items.get(position).flightNumber);

        // Only the exact value "no" hides the extras; any other string, including "No", shows
        // them.
        if(items.get(position).extras.equals("no")) {
            holder.extrasLayout.setVisibility(View.GONE);
        }
        else {
            holder.extrasLayout.setVisibility(View.VISIBLE);
        }

        items.get(position).reservationType.equals("W");

        // An invoice value of "0" relabels the button. Any other value keeps "VER FACTURA" from
        // the reset and, at the end, forces the button visible.
        if(items.get(position).invoice.equals("0")) {
            holder.invoiceButton.setText("FACTURAR");
        }

        // A new booking hides cancel, notice and refresh but keeps modify. Its dates and pickup
        // spinner stay editable, because the check after the status branches skips A.
        if(items.get(position).status.equals("A")) {
            holder.state.setText("NUEVA");
            holder.cancelNoticeButton.setVisibility(View.GONE);
            holder.refreshButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        }

        else if(items.get(position).status.equals("E")) {
            // For a booking in progress only the entry side and the entry occupancy are locked;
            // the exit date and time fields stay editable.
            holder.state.setText("EN CURSO");
            holder.cancelButton.setVisibility(View.GONE);
            holder.occupancyStartField.setFocusable(false);
            holder.occupancyStartField.setTextColor(lockedColor);
            holder.entryDateField.setVisibility(View.GONE);
            holder.entryTimeField.setVisibility(View.GONE);
            holder.entryDate.setVisibility(View.VISIBLE);
            // Offer the notice button within 90 minutes of the exit time
            long exitDateTime = MainActivity.parseDateTime(holder.exitDateField.getText().toString() + " " + holder.exitTimeField.getText().toString());
            // 1000 * 60 * 90 is 5,400,000 ms. If the exit is 75 minutes away, the difference is
            // 4,500,000, so the button shows. An exit time already past gives a negative
            // difference and also shows it. The time is read back from the exit fields filled
            // above, so it depends on their dd-MM-yyyy HH:mm text.
            if(exitDateTime - System.currentTimeMillis() < (1000 * 60 * 90)) {
                holder.cancelNoticeButton.setVisibility(View.VISIBLE);
            }
            // With the arrival notice set, the same button turns into a cancel action and modify
            // is hidden.
            if(items.get(position).arrivalNotice.equals("1")) {
                holder.cancelNoticeButton.setText("ANULAR AVISO");
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.stateMessage1.setVisibility(View.VISIBLE);
                holder.stateMessage.setVisibility(View.VISIBLE);
                holder.refundMessage.setVisibility(View.GONE);
                holder.modifyButton.setVisibility(View.GONE);

                // Any busPosition not listed here, "2" among them, gets the generic message.
                if(items.get(position).busPosition.equals("0")) {
                    holder.stateMessage.setText(R.string.msgestador0);
                }
                else if(items.get(position).busPosition.equals("1")) {
                    holder.stateMessage.setText(R.string.msgestador1);
                }
                else if(items.get(position).busPosition.equals("3")) {
                    holder.stateMessage.setText(R.string.msgestador3);
                }
                else if(items.get(position).busPosition.equals("4")) {
                    holder.stateMessage.setText(R.string.msgestador4);
                }
                else if(items.get(position).busPosition.equals("9")) {
                    holder.stateMessage.setText(R.string.msgestador9);
                }
                else {
                    holder.stateMessage.setText(R.string.msgestador);
                }

                // Each bind attaches a new listener that holds this adapter, replacing any
                // listener set on that view before.
                holder.stateMessage.setOnClickListener(new NoOpClickListener(this));
            }

            else {
                holder.stateMessage1.setVisibility(View.GONE);
                holder.stateMessage.setVisibility(View.GONE);
            }
        }

        else if(items.get(position).status.equals("B")) {
            // A cancelled booking hides every action and locks all four editable fields, hint
            // colour included.
            holder.state.setText("BAJA");
            holder.cancelButton.setVisibility(View.GONE);
            holder.cancelNoticeButton.setVisibility(View.GONE);
            holder.modifyButton.setVisibility(View.GONE);
            holder.refreshButton.setVisibility(View.GONE);
            holder.refundMessage.setVisibility(View.GONE);
            holder.invoiceButton.setVisibility(View.GONE);
            holder.occupancyStartField.setFocusable(false);
            holder.occupancyStartField.setTextColor(lockedColor);
            holder.occupancyEndField.setFocusable(false);
            holder.occupancyEndField.setTextColor(lockedColor);
            holder.flightNumber.setFocusable(false);
            holder.flightNumber.setTextColor(lockedColor);
            holder.observations.setFocusable(false);
            holder.observations.setTextColor(lockedColor);
            holder.observations.setHintTextColor(lockedColor);
        }

        else if(items.get(position).status.equals("C") | items.get(position).status.equals("P")) {
            if(items.get(position).status.equals("C")) {
                holder.state.setText("CERRADA");
                holder.cancelButton.setVisibility(View.GONE);
            }
            else {
                holder.state.setText("PROVISIONAL");
                // This colour replaces the one saved from the layout until the next bind's reset
                // restores it.
                holder.state.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.errr));
                holder.cancelButton.setVisibility(View.VISIBLE);
            }
            holder.modifyButton.setVisibility(View.GONE);
            holder.refundMessage.setVisibility(View.GONE);
            holder.cancelNoticeButton.setVisibility(View.GONE);
            holder.refreshButton.setVisibility(View.GONE);
            holder.occupancyStartField.setFocusable(false);
            holder.occupancyStartField.setTextColor(lockedColor);
            holder.occupancyEndField.setFocusable(false);
            holder.occupancyEndField.setTextColor(lockedColor);
            holder.flightNumber.setFocusable(false);
            holder.flightNumber.setTextColor(lockedColor);
            holder.observations.setFocusable(false);
            holder.observations.setTextColor(lockedColor);
            holder.observations.setHintTextColor(lockedColor);
        }
        else
        {
            // Any other status string reaches this branch, which shows ERROR and hides every
            // action except pay.
            holder.state.setText("ERROR");
            holder.cancelButton.setVisibility(View.GONE);
            holder.modifyButton.setVisibility(View.GONE);
            holder.refundMessage.setVisibility(View.GONE);
            holder.cancelNoticeButton.setVisibility(View.GONE);
            holder.invoiceButton.setVisibility(View.GONE);
            holder.refreshButton.setVisibility(View.GONE);
        }

        // Runs after the status branches, so every status other than A and E shows the pickup and
        // both dates only as read-only text, whatever the company check chose.
        if(!items.get(position).status.equals("A") && !items.get(position).status.equals("E")) {
            holder.pickupSpinner.setVisibility(View.GONE);
            holder.pickupText.setVisibility(View.VISIBLE);
            holder.entryDateField.setVisibility(View.GONE);
            holder.entryTimeField.setVisibility(View.GONE);
            holder.entryDate.setVisibility(View.VISIBLE);
            holder.exitDateField.setVisibility(View.GONE);
            holder.exitTimeField.setVisibility(View.GONE);
            holder.exitDate.setVisibility(View.VISIBLE);
        }

        // Only the exact string "0.00" matches; "0" or "0.0" leave the button as the earlier
        // checks set it.
        if(items.get(position).total.equals("0.00")) {
            holder.invoiceButton.setVisibility(View.GONE);
        }

        // This runs last, so any invoice other than "0" shows the button even where CREDITO,
        // status B, ERROR or a zero total hid it.
        if(!items.get(position).invoice.equals("0")) {
            holder.invoiceButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it is now.
        return items.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class BookingHolder extends RecyclerView.ViewHolder {

        public TextView messageText;
        public TextView plate;
        public TextView entryDate;
        public TextView exitDate;
        public EditText entryDateField;
        public EditText exitDateField;
        public EditText entryTimeField;
        public EditText exitTimeField;
        public TextView driver;
        public TextView dni;
        public TextView email;
        public TextView pickupMode;
        public TextView phone;
        public TextView brand;
        public TextView model;
        public TextView color;
        public EditText observations;
        public TextView state;
        public TextView parkingType;
        public TextView total;
        public TextView occupancyEuros;
        public EditText occupancyStartField;
        public EditText occupancyEndField;
        public Spinner pickupSpinner;
        public TextView pickupText;
        public EditText flightNumber;
        public TextView stateMessage1;
        public TextView stateMessage;
        public TextView refundMessage;
        public Button cancelButton;
        public Button modifyButton;
        public Button refreshButton;
        public Button invoiceButton;
        public Button cancelNoticeButton;
        public LinearLayout extrasLayout;
        public Button payButton;
        public ColorStateList textColors;
        public ColorStateList fieldColors;
        public ColorStateList hintColors;

        public BookingHolder(View itemView) {

            super(itemView);

            // Each id must exist in item2 with the cast type, or the constructor throws
            // ClassCastException, or a later call fails on null.
            messageText = (TextView) itemView.findViewById(R.id.msgtxt);
            plate = (TextView) itemView.findViewById(R.id.Matricula);
            entryDate = (TextView) itemView.findViewById(R.id.Entrada);
            exitDate = (TextView) itemView.findViewById(R.id.Salida);
            exitDateField = (EditText) itemView.findViewById(R.id.fecSalida);
            entryDateField = (EditText) itemView.findViewById(R.id.fecEntrada);
            entryTimeField = (EditText) itemView.findViewById(R.id.horaE);
            exitTimeField = (EditText) itemView.findViewById(R.id.horaS);
            driver = (TextView) itemView.findViewById(R.id.Conductor);
            dni = (TextView) itemView.findViewById(R.id.DNI);
            email = (TextView) itemView.findViewById(R.id.EMail);
            pickupMode = (TextView) itemView.findViewById(R.id.colect);
            phone = (TextView) itemView.findViewById(R.id.Tfno);
            brand = (TextView) itemView.findViewById(R.id.Marca);
            model = (TextView) itemView.findViewById(R.id.Modelo);
            color = (TextView) itemView.findViewById(R.id.Color);
            occupancyStartField = (EditText) itemView.findViewById(R.id.ocuE);
            occupancyEndField = (EditText) itemView.findViewById(R.id.ocuS);
            state = (TextView) itemView.findViewById(R.id.REstado);
            parkingType = (TextView) itemView.findViewById(R.id.TipodeParking);
            pickupSpinner = (Spinner) itemView.findViewById(R.id.Recogida);
            observations = (EditText) itemView.findViewById(R.id.Observaciones);
            total = (TextView) itemView.findViewById(R.id.Total);
            occupancyEuros = (TextView) itemView.findViewById(R.id.EurosOcu);
            stateMessage1 = (TextView) itemView.findViewById(R.id.msgestado1);
            stateMessage = (TextView) itemView.findViewById(R.id.msgestador);
            refundMessage = (TextView) itemView.findViewById(R.id.msgestado2);
            pickupText =  (TextView) itemView.findViewById(R.id.Recogidatext);
            flightNumber = (EditText) itemView.findViewById(R.id.NVUELO);
            payButton = (Button) itemView.findViewById(R.id.btpagar);
            extrasLayout = (LinearLayout) itemView.findViewById(R.id.linextras);
            invoiceButton = (Button) itemView.findViewById(R.id.factura);
            cancelNoticeButton = (Button) itemView.findViewById(R.id.avisoll);
            modifyButton = (Button) itemView.findViewById(R.id.modificar);
            refreshButton = (Button) itemView.findViewById(R.id.refrescar);
            cancelButton = (Button) itemView.findViewById(R.id.baja);
            // Set once when the holder is created; binds never change it.
            stateMessage.setSelected(true);
            // The layout's own colours, which each bind starts from
            textColors = state.getTextColors();
            // Read before any bind changes them, so the reset at the top of each bind can restore
            // the layout's own colours.
            fieldColors = observations.getTextColors();
            hintColors = observations.getHintTextColors();
        }

    }

    /**
     * Reorders a yyyy-MM-dd HH:mm:ss string to day-first dd-MM-yyyy HH:mm without seconds. Both
     * formatters use the default locale and time zone, so the clock time is not shifted.
     */
    public final String formatDateTime(String inputDateTimeString) {
        String outputDateTimeString = "";
        try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            // It is lenient by default, so out-of-range parts such as month 13 roll over, and text
            // after a matched prefix is ignored.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = inputFormat.parse(inputDateTimeString);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            outputDateTimeString = outputFormat.format(date);
        } catch (Exception e) {
        }

        // Any failure to parse, including null input, leaves the result as the empty string.
        return outputDateTimeString;
    }

    /**
     * Same parse as formatDateTime but keeps only the day-first date, dd-MM-yyyy.
     */
    public final String formatDate(String inputDateTimeString) {
        String outputDateString = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = inputFormat.parse(inputDateTimeString);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            outputDateString = outputFormat.format(date);
        } catch (Exception e) {
        }

        return outputDateString;
    }

    /**
     * Keeps only the hour and minute, HH:mm, from the same input format. Like the other two
     * helpers, it gives "" on failure.
     */
    public final String formatTime(String inputDateTimeString) {
        String outputTimeString = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = inputFormat.parse(inputDateTimeString);

            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
            outputTimeString = outputFormat.format(date);        } catch (Exception e) {
        }

        return outputTimeString;
    }
}

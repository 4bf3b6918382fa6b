/*
 * Binds NewBookingItem records into R.layout.nueva cards for a RecyclerView, with NewBookingHolder
 * finding the card's views by id once. Unlike BookingAdapter, each bind only sets texts, the pay
 * button label and the extras row's visibility. Each of these is assigned on every bind, so a
 * recycled holder needs no reset step. Entry and exit strings arrive as yyyy-MM-dd HH:mm:ss and
 * are split by formatDate and formatTime into day-first date and hour-minute fields; unparseable
 * values show as empty.
 */
package app.park;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewBookingAdapter extends RecyclerView.Adapter<NewBookingAdapter.NewBookingHolder>  {

    public final LayoutInflater inflater;
    /**
     * Held by reference, so getItemCount and each bind see the caller's current list.
     */
    public final ArrayList<NewBookingItem> items;

    public NewBookingAdapter(Context context, ArrayList<NewBookingItem> items) {

        inflater = LayoutInflater.from(context);

        this.items = items;

    }

    @Override
    public NewBookingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params while RecyclerView does the attaching.
        View view = inflater.inflate(R.layout.nueva, parent, false);
        NewBookingHolder holder = new NewBookingHolder(view);
        return holder;
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(NewBookingHolder holder, int position) {
        holder.plate.setText(items.get(position).plate);
        holder.bookingId.setText(items.get(position).wid);
        // The view field named vehicleType is given clientType, while parkingType is filled from
        // the item's vehicleType further down.
        holder.vehicleType.setText(items.get(position).clientType);

        // Only clientType "0" gives "PAGAR"; any other value, including "", gives "RESERVAR". Both
        // branches set the label, so a recycled card never keeps the old one. clientType must be
        // non-null.
        if(!items.get(position).clientType.equals("0")) {
            holder.payButton.setText("RESERVAR");
        }
        else {
            holder.payButton.setText("PAGAR");
        }

        holder.driver.setText(items.get(position).driver);
        holder.dni.setText(items.get(position).dni);
        // The pickup is shown as the button's own text rather than as a spinner choice.
        holder.pickupButton.setText(items.get(position).pickup);
        if(!items.get(position).wid.equals("0")) {
            int companies = MainActivity.hasCompanies;
        }

        holder.email.setText(items.get(position).email);
        holder.phone.setText(items.get(position).phone);
        holder.plate.setText(items.get(position).plate);
        holder.brand.setText(items.get(position).brand);
        holder.model.setText(items.get(position).model);
        holder.color.setText(items.get(position).color);
        holder.pickupMode.setText(items.get(position).collective);
        holder.occupancyStartField.setText(items.get(position).occupantsIn);
        holder.occupancyEndField.setText(items.get(position).occupantsOut);
        holder.observations.setText(items.get(position).notes);

        // Calling equals on the literal copes with null: a null vehicleType goes to the else
        // branch instead of throwing, and only an empty string falls back to "TURISMO".
        if("".equals(items.get(position).vehicleType)) {
            holder.parkingType.setText("TURISMO");
        }
        else {
            holder.parkingType.setText(items.get(position).vehicleType);
        }

        // Unparseable or null dates show as empty fields, because the helpers return "" on any
        // exception.
        holder.entryDateField.setText(formatDate(items.get(position).entryDate));
        holder.entryTimeField.setText(formatTime(items.get(position).entryDate));
        holder.exitDateField.setText(formatDate(items.get(position).exitDate));
        holder.exitTimeField.setText(formatTime(items.get(position).exitDate));
        // Total and wash price are shown as stored strings with " €" appended, with no number
        // formatting.
        holder.total.setText(items.get(position).total + " €");
        holder.occupancyEuros.setText(items.get(position).washPrice + " €");
        holder.flightNumber.setText(items.get(position).flightNumber);

        // Only the exact string "0" hides the extras, so "0.00" keeps them visible. washPrice must
        // be non-null here.
        if(items.get(position).washPrice.equals("0")) {
            holder.extrasLayout.setVisibility(View.GONE);
        }
        else {
            holder.extrasLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner holder that looks up each card view once by id. Every id must exist in nueva with the
     * cast type.
     */
    public class NewBookingHolder extends RecyclerView.ViewHolder {

        public TextView plate;
        public TextView parkingType;
        public TextView vehicleType;
        public TextView bookingId;
        public TextView driver;
        public TextView dni;
        public TextView email;
        public TextView phone;
        public TextView brand;
        public TextView model;
        public Button pickupButton;
        public TextView color;
        public Button payButton;
        public TextView pickupMode;
        public EditText observations;
        public EditText occupancyStartField;
        public EditText occupancyEndField;
        public EditText entryDateField;
        public EditText exitDateField;
        public EditText entryTimeField;
        public EditText exitTimeField;
        public TextView total;
        public TextView occupancyEuros;
        public EditText flightNumber;
        public LinearLayout extrasLayout;

        public NewBookingHolder(View itemView) {

            super(itemView);

            plate = (TextView) itemView.findViewById(R.id.Matriculan);
            bookingId = (TextView) itemView.findViewById(R.id.wid);
            vehicleType = (TextView) itemView.findViewById(R.id.tipocln);
            driver = (TextView) itemView.findViewById(R.id.Conductorn);
            dni = (TextView) itemView.findViewById(R.id.DNIn);
            payButton = (Button) itemView.findViewById(R.id.btpagarn);
            email = (TextView) itemView.findViewById(R.id.EMailn);
            phone = (TextView) itemView.findViewById(R.id.Tfnon);
            brand = (TextView) itemView.findViewById(R.id.Marcan);
            model = (TextView) itemView.findViewById(R.id.Modelon);
            color = (TextView) itemView.findViewById(R.id.Colorn);
            pickupMode = (TextView) itemView.findViewById(R.id.colectn);
            parkingType = (TextView) itemView.findViewById(R.id.TipodeParkingn);
            exitDateField = (EditText) itemView.findViewById(R.id.fecSalidan);
            entryDateField = (EditText) itemView.findViewById(R.id.fecEntradan);
            entryTimeField = (EditText) itemView.findViewById(R.id.horaEn);
            exitTimeField = (EditText) itemView.findViewById(R.id.horaSn);
            occupancyStartField = (EditText) itemView.findViewById(R.id.ocuEn);
            occupancyEndField = (EditText) itemView.findViewById(R.id.ocuSn);
            pickupButton = (Button) itemView.findViewById(R.id.Recogidan);
            observations = (EditText) itemView.findViewById(R.id.Observacionesn);
            total = (TextView) itemView.findViewById(R.id.Totaln);
            occupancyEuros = (TextView) itemView.findViewById(R.id.EurosOcun);
            flightNumber = (EditText) itemView.findViewById(R.id.NVUELOn);
            extrasLayout = (LinearLayout) itemView.findViewById(R.id.linextrasn);
        }

    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss with a per-call, lenient, default-locale formatter and returns
     * dd-MM-yyyy, or "" on any failure.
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
     * Same parse as formatDate, but returns only HH:mm, or "" on any failure.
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

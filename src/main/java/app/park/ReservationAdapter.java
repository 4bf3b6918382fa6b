/*
 * Binds reservation items to cards in a RecyclerView. Each card shows the order number, message,
 * plate, reformatted entry and exit dates, arrival notice and invoice, plus a status label decoded
 * from a one-letter code. Tapping a card's detail image loads that reservation: it casts the
 * listener to ActivityHolder, sets request type 10 and runs ReservationTask behind a progress
 * dialog. The adapter also writes MainActivity.provisionalStatus, which the constructor resets to
 * 0 and which binding any provisional item sets to 99.
 */
package app.park;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReservationAdapter extends RecyclerView.Adapter{
    public final LayoutInflater inflater;
    public final ArrayList<ReservationItem> items;
    /**
     * Must be an ActivityHolder by the time a detail button is tapped, because the click handler
     * casts it; any other ActivityCallbacks throws ClassCastException.
     */
    public ActivityCallbacks listener;

    public class ReservationViewHolder extends RecyclerView.ViewHolder{

        public TextView nameView;
        public TextView messageView;
        public TextView plateView;
        public TextView entryView;
        public TextView exitView;
        public TextView invoiceView;
        public TextView stateView;
        public TextView noticeView;
        public ImageView detailButton;
        public LinearLayout cardLayout;
        public LinearLayout exitLayout;
        /**
         * Each card view is looked up once per holder, using ids from the item layout that
         * onCreateViewHolder inflates.
         */
        public ReservationViewHolder(View itemView) {
            super(itemView);
            cardLayout = (LinearLayout)itemView.findViewById(R.id.carditem);
            nameView  =    (TextView)itemView.findViewById(R.id.NordR);
            messageView  =    (TextView)itemView.findViewById(R.id.msgtxtR);
            noticeView  =    (TextView)itemView.findViewById(R.id.avisog);
            plateView =         (TextView)itemView.findViewById(R.id.MatriculaR);
            entryView = (TextView)itemView.findViewById(R.id.EntradaR);
            exitView = (TextView)itemView.findViewById(R.id.SalidaR);
            exitLayout = (LinearLayout)itemView.findViewById(R.id.linsalida);
            stateView  =    (TextView)itemView.findViewById(R.id.REstadoR);
            invoiceView  =    (TextView)itemView.findViewById(R.id.FacturaR);
            detailButton = (ImageView)itemView.findViewById(R.id.imageButton);

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carga la reserva pulsada en la actividad
                    ActivityCallbacks callbacks = listener;
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or updated, and get(-1) then throws.
                    int position = ReservationViewHolder.this.getAdapterPosition();
                    ActivityHolder holder = (ActivityHolder) callbacks;
                    // The order number is read by position from the activity's userReservations,
                    // so that list's order decides which reservation loads.
                    MainActivity.pendingReservation = holder.activity.userReservations.get(position).orderNumber;
                    MainActivity.requestType = 10;
                    holder.activity.progressDialog.setMessage("Cargando reserva....");
                    holder.activity.progressDialog.show();
                    holder.activity.new ReservationTask().execute(new String[0]);
                }

            });
        }
    }
    public ReservationAdapter(Context context, ArrayList<ReservationItem> items, ActivityCallbacks listener){
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        // Starts at 0 for each new adapter; onBindViewHolder raises it to 99 once a row with
        // status P is bound.
        MainActivity.provisionalStatus =0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout params.
        View view = inflater.inflate(R.layout.item, parent, false);
        ReservationAdapter.ReservationViewHolder holder = new ReservationAdapter.ReservationViewHolder(view);
        return holder;
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ReservationViewHolder holder =    (ReservationViewHolder)viewHolder;
       // Odd positions get the alternate border background, even ones none.
       if(position%2!=0) {holder.cardLayout.setBackgroundResource(R.drawable.bordeinf2);}
       else {holder.cardLayout.setBackgroundResource(0);}
        holder.nameView.setText(items.get(position).orderNumber);
        holder.messageView.setText(items.get(position).message);
        holder.plateView.setText(items.get(position).plate);
        holder.entryView.setText(formatDate(items.get(position).entryDate));
        holder.exitView.setText(formatDate(items.get(position).exitDate));
        holder.noticeView.setText(items.get(position).arrivalNotice);
        holder.invoiceView.setText(items.get(position).invoice);
        // Holders are recycled, so the exit section is hidden on every bind and shown again only
        // for status E; otherwise a reused card could keep a visible exit row.
        holder.exitLayout.setVisibility(View.GONE);
        // Codes map P to PROVISIONAL (also setting 99), A to NUEVA, E to EN CURSO, C to CERRADA
        // and B to BAJA. Any other code leaves the label the recycled holder had before. A null
        // status throws NullPointerException here.
        if(items.get(position).status.equals("P")) {holder.stateView.setText("PROVISIONAL"); MainActivity.provisionalStatus =99;}
        else if(items.get(position).status.equals("A")) {holder.stateView.setText("NUEVA");}
        else if(items.get(position).status.equals("E")) {holder.stateView.setText("EN CURSO");
            holder.exitLayout.setVisibility(View.VISIBLE);}
        else if(items.get(position).status.equals("C")) {holder.stateView.setText("CERRADA");}
        else if(items.get(position).status.equals("B")) {holder.stateView.setText("BAJA");}


    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Reformats a timestamp from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy HH:mm, dropping the seconds and
     * reordering day and year.
     */
    public final String formatDate(String date){
        String cs = "";
        try {
            String cd = date;
            // parse reads from the start of the string and ignores trailing text; a null or
            // non-matching input throws and lands in the empty catch.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cd);
            SimpleDateFormat cal = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            cs = cal.format(d);
        } catch (Exception e) {
        }
            // An empty string comes back for any date that could not be parsed, so that card field
            // shows blank.
            return cs;
    }
}

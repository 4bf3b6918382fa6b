/*
 * Runs the whole client side of a parking reservation app in one activity. A start screen offers a
 * client login by username and password, or a lookup of one reservation by number and DNI; from
 * there the user can list, modify, cancel, invoice or pay reservations, or build a new one. Three
 * AsyncTask subclasses do the network work: each posts a URL-encoded form to an endpoint under
 * serverUrl, reads only the first line of the reply and parses it as JSON on the UI thread. They
 * share static state instead of taking parameters, so a click handler must set requestType, and
 * for reservation work pendingReservation, before it calls execute. screenState records which
 * screen is showing and steers onBackPressed and the date listeners. The driver, vehicle and
 * company lists filled by the user-data fetch feed the selection dialogs of the new-reservation
 * form.
 */
package com.zendafen.esteticpark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.park.ActivityActionListener;
import app.park.ActivityHolder;
import app.park.BookingAdapter;
import app.park.BookingItem;
import app.park.ClearTextClickListener;
import app.park.JsExitBridge;
import app.park.ModeSpinnerListener;
import app.park.NewBookingAdapter;
import app.park.NewBookingItem;
import app.park.NotificationPoster;
import app.park.ReservationAdapter;
import app.park.ReservationItem;
import app.park.ResetCounterTask;
import app.park.ResetViewsClickListener;
import app.park.VersionLabelUpdater;
import app.util.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up by id each time they are used instead of being cached, and the tasks read
 * form fields back as the values they post, so the visible fields double as the store of what the
 * user chose. Public methods that take a View use it at most to hide the keyboard or to anchor a
 * Snackbar.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Client credentials that LoginTask and NewReservationTask post as username and password.
     * entrarUser, nuevareservaapp and the automatic login in onCreate copy them from the login
     * fields. entrarReserva empties userName, so the next LoginTask reads the fields again instead
     * of reusing the previous client.
     */
    public static String userName;
    public static String userPassword;
    /**
     * Reservation number and password that ReservationTask posts as username and password.
     * doInBackground rewrites both before every request: it takes them from the lookup fields or
     * from pendingReservation, then for requestType 3 the password becomes the invoice value and
     * for 4 the chosen cancel reason.
     */
    public static String reservationNumber;
    public static String reservationPassword;
    /**
     * Filled in onCreate from the installed package's versionName; only the integer appVersionCode
     * is posted to the server.
     */
    public static String versionName;


    /**
     * Records the screen on show and is read by onBackPressed and the date listeners. 0 is the
     * start screen, 2 the client's reservation list, 4 a reservation found by typed number, 3 one
     * reopened from pendingReservation, 5 the new-reservation form, and 8 and 9 the payment page
     * for an existing and for a new reservation. 1 and 11 get the platform's default back
     * handling; any other value, including the initial 99, asks whether to close the app.
     */
    public static int screenState = 99;
    /**
     * Selects both the endpoint and how the reply is handled. For ReservationTask: 0 lookup, 1
     * arrival notice, 2 invoice, 3 invoice PDF, 4 cancel, 5 modify, 6 to 8 further endpoints, and
     * 10 a reload through the default lookup endpoint. For NewReservationTask: 15 price, 16
     * create, 17 models, and anything else the user's drivers, vehicles and companies.
     * onPostExecute reads it as well, so changing it while a task is still running changes how
     * that task's reply is handled.
     */
    public static int requestType = 0;
    /**
     * Installed versionCode, posted as the version field with every request.
     */
    public static int appVersionCode;
    /**
     * Posted as silogin by LoginTask: 0 for a login from the start screen or for the
     * stored-credential login, 1 when onBackPressed reloads the client list.
     */
    public static int loginFlag = 0;
    /**
     * LoginTask sets it to 999 when the server reports count "0", which also keeps the list from
     * getting a new adapter, and to 0 otherwise. nuevareservaapp refuses to start a new
     * reservation while it holds 99.
     */
    public static int provisionalStatus = 0;
    public EditText emailInput;
    public EditText passwordInput;
    public EditText reservationInput;
    public EditText dniInput;
    public Switch rememberSwitch;
    public Toolbar toolbar;
    public AppBarConfiguration appBarConfiguration;
    /**
     * Number of a reservation to reopen without the lookup fields. When it is empty,
     * ReservationTask reads the number and DNI from inputreserva and inputdni. irAredsys and the
     * cash-payment path store a number here, so the reload that onBackPressed starts from the
     * payment page finds that reservation.
     */
    public static String pendingReservation = "";
    /**
     * 0 means nothing pending, 1 that the arrival notification was posted, 2 that the arrival
     * reminder was scheduled. Both tasks act only while it is 0, so each fires once. LoginTask
     * sets it back to 0 when none of the listed reservations has status "E".
     */
    public static int reminderState = 0;
    /**
     * Client's reservations from the last LoginTask; entry 0 supplies the driver name shown in the
     * drawer header.
     */
    public ArrayList<ReservationItem> userReservations;
    /**
     * Detail rows from the last ReservationTask. resaviso, resbaja, resfactura, resmodificar and
     * the modify request all read entry 0, so a reservation must be loaded before any of them
     * runs.
     */
    public ArrayList<BookingItem> reservationList;
    /**
     * Rows from the last user-data fetch of NewReservationTask; the same list is handed to the
     * NewBookingAdapter.
     */
    public ArrayList<NewBookingItem> newReservationList;
    /**
     * Points at status or statusc, depending on which entry path ran last. LoginTask and
     * ReservationTask write progress and server messages into it, so it must be set before either
     * task runs.
     */
    public TextView statusText;
    /**
     * Created once in onCreate and reused. Callers change its message before showing it,
     * onPostExecute dismisses it, and onBackPressed always dismisses it.
     */
    public ProgressDialog progressDialog;
    public RecyclerView recyclerView;
    public Button entrarReservaButton;
    public Button entrarClienteButton;
    /**
     * Static. It is visible only on the client list, is hidden on the start screen, on reservation
     * lookups, on the new-reservation form and on the payment page, and is disabled while
     * NewReservationTask runs.
     */
    public static Button menuButton;

    /**
     * Driver names for the conductores dialog. conductorDetails runs in parallel with four strings
     * per name, in the order DNI, EMail, Tfno, colect, so name i owns entries 4i to 4i+3; for
     * example the second driver, i = 1, reads entries 4 to 7.
     */
    public static List<String> conductorNames = new ArrayList<>();
    public static List<String> conductorDetails = new ArrayList<>();
    /**
     * Plates for the vehiculos dialog. vehicleDetails holds Marca, Modelo, Color and tipo_veh at
     * entries 4i to 4i+3 for plate i.
     */
    public static List<String> vehiclePlates = new ArrayList<>();
    public static List<String> vehicleDetails = new ArrayList<>();
    /**
     * Company names for the tfactura dialog, always ending with "PARTICULAR". companyDetails holds
     * emcif, emdire, emciud and emid at entries 4i to 4i+3, followed by one "PARTICULAR" string,
     * so N companies give 4N+1 details.
     */
    public static List<String> companyNames = new ArrayList<>();
    public static List<String> companyDetails = new ArrayList<>();
    /**
     * Items of the brand spinner, with the prompt "Elegir marca" at index 0; filled by the
     * user-data fetch.
     */
    public static List<String> brandNames = new ArrayList<>();
    /**
     * Model names and vehicle types in parallel, both rebuilt by requestType 17 with a prompt at
     * index 0 paired with "TURISMO".
     */
    public static List<String> modelNames = new ArrayList<>();
    public static List<String> modelTypes = new ArrayList<>();

    /**
     * Posted as amount by irAredsys in the double's default text form, so 45.5 is sent as "45.5".
     */
    public static double totalAmount;
    /**
     * Posted as smarca with requestType 17.
     */
    public static String brandFilter; // brand filter
    public static String selectedModel;
    /**
     * Static spinners. marcaSpinner receives the brandNames adapter and a ModeSpinnerListener
     * after each price query.
     */
    public static Spinner marcaSpinner;
    public static Spinner modelSpinner;
    public static Spinner colorSpinner;
    /**
     * Shared by every single-choice dialog, and each dialog resets it before showing. For
     * requestType 4, ReservationTask reads it in the background to pick the reason, so no other
     * dialog may change it between resbaja and that request.
     */
    public int selectedIndex = -1; // -1: nothing selected
    /**
     * The chosen entry is shown in a toast and posted as the password field of the cancel request.
     */
    public String[] cancelReasons = {"Cancelación del viaje", "Me llevan al Aeropuerto", "No conforme con la reserva", "Otras"};
    /**
     * Set to 1 when the user-data reply listed at least one company, otherwise 0; it is reset on
     * every such fetch.
     */
    public static int hasCompanies = 0;
    // The server's base address; the system property server.url points a run at another one
    public static String serverUrl = System.getProperty("server.url", "https://www.garaje.example/jsonphp");



    /**
     * Static accessor that NewReservationTask uses to read the login field when it rebuilds the
     * credentials.
     */
    public static EditText getEmailInput(MainActivity activity) {
        return activity.emailInput;
    }

    /**
     * Zero-pads values 0 to 9 for the dd-MM-yyyy and HH:mm texts, so 5 gives "05" and 12 stays
     * "12".
     */
    public static String padTwoDigits(MainActivity activity, int input) {
        return input <= 9 ? "0" + input : String.valueOf(input);
    }

    public static EditText getPasswordInput(MainActivity activity) {
        return activity.passwordInput;
    }

    /**
     * Parses "dd-MM-yyyy HH:mm" in the default time zone. On a ParseException it returns the
     * current time, because referenceDate starts as now, so a malformed field compares as the
     * present moment. SimpleDateFormat is lenient by default, so an out-of-range day rolls over
     * into the next month instead of failing.
     */
    public static long parseDateTime(String inputDateTime) {
        Date referenceDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            referenceDate = dateFormat.parse(inputDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Convert Date to milliseconds
        return referenceDate.getTime();
    }

    /**
     * Works like parseDateTime but for a date alone, giving midnight of that day. Used for the
     * picker bounds and for the check that keeps the exit date from falling before the entry date.
     */
    public long parseDate(String inputDate) {
        Date referenceDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            referenceDate = dateFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Convert Date to milliseconds
        return referenceDate.getTime();
    }

    public String getPreference(MainActivity mainActivity,String preference) {
        // The same private file that savePreference writes. A missing key reads as an empty
        // string, which onCreate treats as "no stored login".
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("esteticpreferenciasPArk", MODE_PRIVATE);
        return sharedPreferences.getString(preference, "");
    }

    // Hide the on-screen keyboard
    public final void hideKeyboard(View view) {
        // Any view of this window will do, because only its window token is used.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. OK ends the whole process with
     * killProcess instead of finishing the activity, so the usual lifecycle callbacks do not run.
     */
    public final void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle("¿Realmente desea cerrar la aplicación?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> Process.killProcess(Process.myPid()))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Version data for the version field that every task posts and for the version label.
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        appVersionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
        // Looked up once and kept in a static field because many handlers and tasks toggle it.
        menuButton = findViewById(R.id.btnmenu);
        toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        // The floating button opens a mail composer with an empty subject and body. When no app
        // accepts ACTION_SENDTO, the system chooser is tried instead.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("mailto:info@garaje.example?subject=" + Uri.encode("")
                        + "&body=" + Uri.encode(""));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(Intent.createChooser(intent, "Enviar usando..."));
                }
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // nav_home is the only top-level destination, so the toolbar shows the drawer toggle
        // there. onBackPressed and the tasks later rebuild this configuration with nav_home or
        // polpriv.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home)
                .setOpenableLayout(drawer)
                .build();
        // Ties the toolbar title and the drawer items to the nav host's controller.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        navigationView.setItemIconTintList(null);
        // Each call decides at run time whether to show or hide the carga overlay and the three
        // start buttons. This pair therefore flips them after 1 ms and flips them back after 1.5
        // s, ending in the state the layout declares.
        toggleLoadingDelayed(1);
        toggleLoadingDelayed(1500);
        // Indeterminate horizontal bar; later callers replace the message before showing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Espere por favor ..");
        progressDialog.setIndeterminate(true);
        // Automatic login with the stored credentials
        if (!getPreference(this, "password").equals("")) {
            progressDialog.show();
            emailInput = findViewById(R.id.inputemail);
            passwordInput = findViewById(R.id.inputpswd);
            emailInput.setText(getPreference(this, "username"));
            passwordInput.setText(getPreference(this, "password"));
            pendingReservation = "";
            screenState = 0;
            userName = emailInput.getText().toString();
            userPassword = passwordInput.getText().toString();
            // statusText must be set before LoginTask.onPreExecute writes into it.
            statusText = findViewById(R.id.status);
            // The floating button stays hidden for the whole client session.
            findViewById(R.id.fab).setVisibility(View.INVISIBLE);
            loginFlag = 0;
            new LoginTask().execute(new String[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume and run two seconds later.
        new Handler().postDelayed(new VersionLabelUpdater(this), 2000L);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Hands up navigation to the controller, which opens the drawer at top-level destinations.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Runs in every state, so back always clears a visible loading overlay and the progress
        // dialog.
        findViewById(R.id.carga).setVisibility(View.INVISIBLE);
        progressDialog.dismiss();
        int state = screenState;
        if (state == 1 || state == 11) {
            super.onBackPressed();
        } else if (state != 3 && state != 5) {
            if (state != 4 && state != 2) {
                if (state != 9 && state != 8) {
                    // The start screen, the initial 99 and any state not handled below only ask
                    // whether to close the app.
                    showExitDialog();
                } else {
                    // Leaving the payment page: reload the reservation
                    findViewById(R.id.webredsys).setVisibility(View.INVISIBLE);
                    findViewById(R.id.contenedor2).setVisibility(View.VISIBLE);
                    findViewById(R.id.contenedor).setVisibility(View.INVISIBLE);
                    findViewById(R.id.nuevaR).setVisibility(View.INVISIBLE);
                    // Reloads through requestType 10. pendingReservation was set when payment
                    // started, so ReservationTask posts that number and sets screenState to 3.
                    requestType = 10;
                    new ReservationTask().execute(new String[0]);
                }
            } else {
                // Back to the start screen
                findViewById(R.id.contenedor2).setVisibility(View.INVISIBLE);
                // Back to the start screen: all three content areas are hidden, the header texts
                // return to their resources, the menu button is hidden and the floating button
                // comes back.
                findViewById(R.id.contenedor).setVisibility(View.INVISIBLE);
                findViewById(R.id.nuevaR).setVisibility(View.INVISIBLE);
                statusText.setText("");
                screenState = 0;
                TextView usuario = findViewById(R.id.usuario);
                TextView msgusuario = findViewById(R.id.msgusuario);
                usuario.setText(R.string.nav_header_subtitle);
                msgusuario.setText(R.string.app_name);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                NavigationView navigationView = findViewById(R.id.nav_view);
                // The drawer configuration is rebuilt with nav_home so the toolbar again shows the
                // start-screen navigation.
                appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home)
                        .setOpenableLayout(drawer)
                        .build();
                NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
                NavigationUI.setupWithNavController(navigationView, navController);
                navigationView.setItemIconTintList(null);
                menuButton.setVisibility(View.GONE);
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                toolbar.setTitle("Garaje Demo");
                // Replaces any navigation listener that a task installed, sending toolbar clicks
                // back to onSupportNavigateUp.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSupportNavigateUp();
                    }
                });
            }
        } else {
            // Back to the user's reservation list
            findViewById(R.id.contenedor2).setVisibility(View.INVISIBLE);
            findViewById(R.id.nuevaR).setVisibility(View.INVISIBLE);
            findViewById(R.id.webredsys).setVisibility(View.INVISIBLE);
            findViewById(R.id.contenedor).setVisibility(View.VISIBLE);
            // Set before the reload; LoginTask.onPostExecute sets 2 again when it finishes.
            screenState = 2;
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home)
                    .setOpenableLayout(drawer)
                    .build();
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            menuButton.setVisibility(View.VISIBLE);
            toolbar.setTitle("Mis Reservas");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSupportNavigateUp();
                }
            });
            // loginFlag 1 tells the server this is a reload, and LoginTask reuses userName and
            // userPassword from the earlier login.
            loginFlag = 1;
            new LoginTask().execute(new String[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void savePreference(MainActivity mainActivity,String preference, String value) {
        // commit writes synchronously on the calling thread, so the value is on disk when the
        // method returns.
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("esteticpreferenciasPArk", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preference, value);
        editor.commit();
    }

    /**
     * Visibility is checked when the runnable runs, not when it is posted, so overlapping calls
     * each flip whatever state is current. A shown carga always goes with hidden start buttons,
     * and the reverse.
     */
    public void toggleLoadingDelayed(int time)    {
        // Toggle loading and menu states with a delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check the visibility of the loading screen
                if (findViewById(R.id.carga).getVisibility() == View.VISIBLE) {
                    // If loading screen is visible, hide it and show the menu items
                    findViewById(R.id.carga).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btcliente).setVisibility(View.VISIBLE);
                    findViewById(R.id.btreserva).setVisibility(View.VISIBLE);
                    findViewById(R.id.btexit).setVisibility(View.VISIBLE);
                } else {
                    // If loading screen is not visible, show it and hide the menu items
                    findViewById(R.id.carga).setVisibility(View.VISIBLE);
                    findViewById(R.id.btcliente).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btreserva).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btexit).setVisibility(View.INVISIBLE);
                }
            }
        }, time);
    }

    public void resaviso(View view) {
        // An arrivalNotice of "0" first shows a reminder to give notice only once at the terminal
        // with the luggage; any other value sends the notice at once. Both paths post requestType
        // 1 for entry 0 of reservationList, and ReservationTask then reloads the reservation.
        if (reservationList.get(0).arrivalNotice.equals("0")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            String msg = "Recuerde que ha de avisarnos cuando ya esté en la TERMINAL y tenga en su poder el equipaje, nunca antes." +
                    System.getProperty("line.separator") +
                    "Gracias.";
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setTitle("AVISO DE LLEGADA");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder
                    .setNegativeButton("CANCELAR", null)
                    .setPositiveButton("AVISAR", (dialog, which) -> {
                        requestType = 1;
                        new ReservationTask().execute(new String[0]);
                    })
                    .show();
        } else {
            requestType = 1;
            new ReservationTask().execute(new String[0]);
        }
    }

    public void resbaja(View view) {
        // Any invoice value other than "0" means the reservation is invoiced, and such
        // reservations cannot be cancelled here.
        if (!reservationList.get(0).invoice.equals("0")) {
            Toast.makeText(MainActivity.this, "Reserva Facturada no admite modificaciones..", Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("RECUERDE que la reserva se puede modificar, no es necesario anularla.");
        // Reset so that a choice left over from an earlier dialog does not count as picking a
        // reason here.
        selectedIndex = -1;
        alertDialogBuilder.setSingleChoiceItems(cancelReasons, -1, (dialog, which) -> selectedIndex = which);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setNegativeButton("VOLVER", null)
                .setPositiveButton("ANULAR RESERVA", (dialog, which) -> {
                    // which is the button id, so a chosen reason never equals it
                    if (selectedIndex != which) {
                        Toast.makeText(MainActivity.this, cancelReasons[selectedIndex], Toast.LENGTH_SHORT).show();
                        // ReservationTask reads cancelReasons[selectedIndex] in the background and
                        // posts it as the password field.
                        requestType = 4;
                        new ReservationTask().execute(new String[0]);
                    } else {
                        Toast.makeText(MainActivity.this, "Seleccione una causa.", Toast.LENGTH_LONG).show();
                    }
                })
                .setIcon(R.mipmap.ic_launcher);

        alertDialogBuilder.create().show();
    }

    public void resfactura(View view) {
        // Not yet invoiced: the user confirms first, and requestType 2 is sent only when
        // getPendingAmount() is exactly 0.0; otherwise a toast refuses.
        if (reservationList.get(0).invoice.equals("0")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setMessage("Recuerde que si solicita ahora la Factura la reserva no admitirá devolución, ni modificaciones.");
            alertDialogBuilder.setTitle("¿Desea obtener la Factura?");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder
                    .setNegativeButton("VOLVER", null)
                    .setPositiveButton("FACTURAR", (dialog, which) -> {
                        Toast.makeText(MainActivity.this, "Facturando", Toast.LENGTH_SHORT).show();
                        if (reservationList.get(0).getPendingAmount() == 0.0) {
                            requestType = 2;
                            new ReservationTask().execute(new String[0]);
                        } else {
                            Toast.makeText(MainActivity.this, "Reserva no Facturable", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();
        } else {
            if (reservationList.get(0).invoice.equals("0")) {
                Toast.makeText(MainActivity.this, "La reserva no esta facturada", Toast.LENGTH_SHORT).show();
            } else {
                // Already invoiced: requestType 3 posts the invoice value, and ReservationTask
                // then opens the PDF instead of reloading.
                requestType = 3;
                new ReservationTask().execute(new String[0]);
            }
            Toast.makeText(MainActivity.this, "Cargando Factura", Toast.LENGTH_SHORT).show();
        }
    }

    public void resmodificar(View view) {
        hideKeyboard(view);
        EditText fechaInputE = findViewById(R.id.fecEntrada);
        EditText fechaInputS = findViewById(R.id.fecSalida);
        EditText horaInputE = findViewById(R.id.horaE);
        EditText horaInputS = findViewById(R.id.horaS);
        // Invoiced reservations are refused before any field is checked.
        if (!reservationList.get(0).invoice.equals("0")) {
            Toast.makeText(MainActivity.this, "Reserva Facturada no admite modificaciones..", Toast.LENGTH_LONG).show();
            return;
        }
        // findViewById returns null when the current layout has no fecEntrada. The date checks are
        // then skipped and only the occupant fields are checked.
        if (fechaInputE != null) {
            // Entry and exit are compared as date plus time; a field that fails to parse counts as
            // the current moment.
            if (parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) > parseDateTime(fechaInputS.getText().toString() + " "+horaInputS.getText().toString())){
                Toast.makeText(MainActivity.this, "Fecha de Entrada mayor que Fecha de Salida", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a reservation with status "A" has its entry checked against the present.
            if ((reservationList.get(0).status.equals("A")) & (parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) < System.currentTimeMillis())) {
                Toast.makeText(MainActivity.this, "La Fecha de Entrada está en el pasado", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        EditText ocuEV = findViewById(R.id.ocuE);
        EditText ocuSV = findViewById(R.id.ocuS);
        // Both occupant fields must be non-empty and not the text "0". Then requestType 5 goes to
        // ReservationTask, which still sends nothing when no field changed.
        if (ocuEV.getText().toString().isEmpty() || ocuSV.getText().toString().isEmpty()  ) {
            Toast.makeText(MainActivity.this, "El número de Ocupantes es obligatorio" , Toast.LENGTH_SHORT).show();
        } else if (ocuEV.getText().toString().equals("0") || ocuSV.getText().toString().equals("0") ) {
            Toast.makeText(MainActivity.this, "El número de Ocupantes es obligatorio" , Toast.LENGTH_SHORT).show();
        } else {
            requestType = 5;
            new ReservationTask().execute(new String[0]);
        }
    }

    public void tfactura(View view) {
        hideKeyboard(view);
        // The dialog lists companyNames, whose last item is always "PARTICULAR".
        String[] items = new String[companyNames.size()];
        companyNames.toArray(items);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("SELECCIONE EMPRESA");
        selectedIndex = -1;
        alertDialogBuilder.setSingleChoiceItems(items, -1, (dialog, which) -> selectedIndex = which);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setNegativeButton("VOLVER", null)
                .setNeutralButton("CREAR NUEVA", (dialog, which) -> findViewById(R.id.datosene).setVisibility(View.VISIBLE))
                .setPositiveButton("SELECCIONAR", (dialog, which) -> {
                    // DialogInterface.BUTTON_POSITIVE is -1, the same value selectedIndex holds
                    // when nothing was tapped, so this branch runs only after an item was picked.
                    if (selectedIndex != which) {
                        Toast.makeText(MainActivity.this, companyNames.get(selectedIndex), Toast.LENGTH_SHORT).show();
                        // Private invoice: the Recogidan button text becomes the mode that
                        // crearreserva later posts as Recogida, and the company block is hidden.
                        if (companyNames.get(selectedIndex).equals("PARTICULAR")){
                            Button recogidane =  findViewById(R.id.Recogidan);
                            recogidane.setText("FAC PARTICULAR");
                            findViewById(R.id.datosen).setVisibility(View.GONE);
                        } else {
                            TextView ememprn = findViewById(R.id.ememprn);
                            TextView emcifn = findViewById(R.id.emcifn);
                            TextView emidn = findViewById(R.id.emidn);
                            ememprn.setText(companyNames.get(selectedIndex));
                            // emcif is the first of the four details and emid the fourth, so
                            // company i = 2 reads entries 8 and 11.
                            emcifn.setText(companyDetails.get(4 * selectedIndex));
                            emidn.setText(companyDetails.get((4 * selectedIndex) + 3));
                            Button recogidane =  findViewById(R.id.Recogidan);
                            recogidane.setText("FAC EMPRESA");
                            findViewById(R.id.datosen).setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Seleccione una Empresa.", Toast.LENGTH_LONG).show();
                    }
                })
                .setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.create().show();
    }

    public void vehiculos(View view) {
        hideKeyboard(view);

        // Convert the List<String> to an array
        String[] items = new String[vehiclePlates.size()];
        vehiclePlates.toArray(items);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("SELECCIONE VEHÍCULO");
        selectedIndex = -1;
        // Reset to -1 first, so only a tap in this dialog counts as a choice.
        alertDialogBuilder.setSingleChoiceItems(items, -1, (dialog, which) -> selectedIndex = which);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setNegativeButton("VOLVER", null)
                .setNeutralButton("CREAR NUEVO", (dialog, which) -> findViewById(R.id.datosvne).setVisibility(View.VISIBLE))
                .setPositiveButton("SELECCIONAR", (dialog, which) -> {
                    if (selectedIndex != which) {
                        Toast.makeText(MainActivity.this, vehiclePlates.get(selectedIndex), Toast.LENGTH_SHORT).show();
                        TextView Matriculan = findViewById(R.id.Matriculan);
                        TextView Marcan = findViewById(R.id.Marcan);
                        TextView Modelon = findViewById(R.id.Modelon);
                        TextView Colorn = findViewById(R.id.Colorn);
                        TextView Tipodeparking = findViewById(R.id.TipodeParkingn);

                        // For plate i, vehicleDetails entries 4i, 4i+1 and 4i+2 hold brand, model
                        // and colour; the fourth entry is the vehicle type.
                        Matriculan.setText(vehiclePlates.get(selectedIndex));
                        Marcan.setText(vehicleDetails.get(4 * selectedIndex));
                        Modelon.setText(vehicleDetails.get((4 * selectedIndex) + 1));
                        Colorn.setText(vehicleDetails.get((4 * selectedIndex) + 2));

                        // org.json returns the text "null" when getString reads a JSON null, so a
                        // missing vehicle type shows as TURISMO.
                        if (vehicleDetails.get((4 * selectedIndex) + 3).equals("null")) {
                            Tipodeparking.setText("TURISMO");
                        } else {
                            Tipodeparking.setText(vehicleDetails.get((4 * selectedIndex) + 3));
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Seleccione un Vehículo.", Toast.LENGTH_LONG).show();
                    }
                })
                .setIcon(R.mipmap.ic_launcher);

        alertDialogBuilder.create().show();
    }

    public void conductores(View view) {
        hideKeyboard(view);

        // Convert the List<String> to an array
        String[] items = new String[conductorNames.size()];
        conductorNames.toArray(items);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("SELECCIONE CONDUCTOR");
        selectedIndex = -1;
        alertDialogBuilder.setSingleChoiceItems(items, -1, (dialog, which) -> selectedIndex = which);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setNegativeButton("VOLVER", null)
                .setNeutralButton("CREAR NUEVO", (dialog, which) -> findViewById(R.id.datoscne).setVisibility(View.VISIBLE))
                .setPositiveButton("SELECCIONAR", (dialog, which) -> {
                    if (selectedIndex != which) {
                        Toast.makeText(MainActivity.this, conductorNames.get(selectedIndex), Toast.LENGTH_SHORT).show();
                        TextView Conductorn = findViewById(R.id.Conductorn);
                        TextView DNIn = findViewById(R.id.DNIn);
                        TextView EMailn = findViewById(R.id.EMailn);
                        TextView Tfnon = findViewById(R.id.Tfnon);
                        TextView colectn = findViewById(R.id.colectn);

                        // Details for driver i sit at entries 4i to 4i+3 as DNI, EMail, Tfno and
                        // colect; the first driver reads entries 0 to 3.
                        Conductorn.setText(conductorNames.get(selectedIndex));
                        DNIn.setText(conductorDetails.get(4 * selectedIndex));
                        EMailn.setText(conductorDetails.get((4 * selectedIndex) + 1));
                        Tfnon.setText(conductorDetails.get((4 * selectedIndex) + 2));
                        colectn.setText(conductorDetails.get((4 * selectedIndex) + 3));
                    } else {
                        Toast.makeText(MainActivity.this, "Seleccione un Conductor.", Toast.LENGTH_LONG).show();
                    }
                })
                .setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.create().show();
    }

    public final void showPaymentPage() {
        // Shows the loading overlay while the WebView fades from transparent to opaque over 2 s
        // and contenedor2 fades out over 2.5 s.
        findViewById(R.id.carga).setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.webredsys);
        webView.setAlpha(0f); // Start invisible
        webView.setVisibility(View.VISIBLE);
        // Passing null clears any listener left on the WebView's animator by an earlier call.
        webView.animate().alpha(1f).setDuration(2000).setListener(null); // 2 seconds

        // Start background animations
        View contenedor2 = findViewById(R.id.contenedor2);
        contenedor2.animate()
                .alpha(0f) // Go fully transparent
                .setDuration(2500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the fade ends, contenedor2 is hidden and its alpha goes back to 1
                        // so a later setVisibility(VISIBLE) shows it opaque. The overlay goes away
                        // half a second after the page became fully visible.
                        findViewById(R.id.contenedor2).setVisibility(View.INVISIBLE);
                        findViewById(R.id.contenedor2).setAlpha(1f);
                        findViewById(R.id.carga).setVisibility(View.INVISIBLE);
                    }
                });
    }

    public void abrirmaps(View view) {
        // A geo query by name, opened by whatever maps app is installed; any failure to start one
        // shows a toast.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=Deposito+Garaje+Demo");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            Toast.makeText(this, "No dispone de aplicación de mapas.", Toast.LENGTH_SHORT).show();
        }
    }

    public void resactguagua(View view) {
        progressDialog.setMessage("Consultando posición Guagua ..");
        progressDialog.show();
        // requestType 10 reloads the reservation through the default lookup endpoint, and the
        // reloaded row carries the busPosition field.
        requestType = 10;
        new ReservationTask().execute(new String[0]);

    }

    // Date picker dialog for start date
    public void showDateEPickerDialog(View v) {
        EditText fechaInput = findViewById(R.id.fecSalida);
        // The picker opens on the current entry date, read as dd-MM-yyyy. DatePickerDialog months
        // are zero-based, hence the minus one.
        String[] dateParts = ((EditText) findViewById(R.id.fecEntrada)).getText().toString().split("-");
        int year = Integer.parseInt(dateParts[2]);
        int month = Integer.parseInt(dateParts[1]) - 1;
        int day = Integer.parseInt(dateParts[0]);
        // StartDateListener writes its result into the fields that screenState selects.
        DatePickerDialog dialog = new DatePickerDialog(this, new StartDateListener(), year, month, day);
        long currentTimeMillis = System.currentTimeMillis();
        // The earliest day offered is the one six hours from now, that is 21,600,000 ms ahead, so
        // late in the evening the minimum moves to the next day.
        dialog.getDatePicker().setMinDate(currentTimeMillis+6L * 60L * 60L * 1000L);
        dialog.show();
    }

    // Listener for start date selection
    public class StartDateListener implements DatePickerDialog.OnDateSetListener {
        /**
         * Shared by both entry-date pickers. screenState 5 selects the new-reservation fields; any
         * other state selects the fields of the loaded reservation.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            EditText fechaInputE;
            EditText fechaInputS;
            EditText horaInputE;
            if (screenState == 5) {
                horaInputE = findViewById(R.id.horaEn);
                fechaInputE = findViewById(R.id.fecEntradan);
                fechaInputS = findViewById(R.id.fecSalidan);
            } else {
                horaInputE = findViewById(R.id.horaE);
                fechaInputE = findViewById(R.id.fecEntrada);
                fechaInputS = findViewById(R.id.fecSalida);
            }
            // The entry hour already set drives the holiday check, so changing only the date can
            // still be refused.
            String[] timeParts = horaInputE.getText().toString().split(":");
            int hora = Integer.parseInt(timeParts[0]);
            int minuto = Integer.parseInt(timeParts[1]);
            // Christmas holidays: month is zero based here
           if (month == 11 & (day == 24 || day == 31) & (hora > 16)) {
               // Day 24 or 31 of month index 11, with an entry hour of 17 or later: nothing is
               // written and only the Snackbar appears.
               Snackbar snackbar = Snackbar
                       .make(view, "Fecha  y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
               snackbar.setAction("Action", null);
               snackbar.show();
            } else {
               // Day 25 of month index 11 or day 1 of month index 0, with an hour before 8, is
               // refused in the same way.
               if (((month == 11 & day == 25) || (month == 0 & day == 1)) & (hora < 8)) {
                   Snackbar snackbar = Snackbar
                           .make(view, "Fecha y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                   snackbar.setAction("Action", null);
                   snackbar.show();
               } else {
                   // Written as dd-MM-yyyy, so day 5 with month index 2 gives "05-03-" followed by
                   // the year.
                   fechaInputE.setText(padTwoDigits(MainActivity.this, day) + "-" + padTwoDigits(MainActivity.this, month + 1) + "-" + year);
                   // The exit date may not be earlier than the new entry date
                   if (parseDate(fechaInputS.getText().toString()) < parseDate(fechaInputE.getText().toString())) {
                       // The exit date takes the new entry date whenever it would otherwise fall
                       // before it.
                       fechaInputS.setText(padTwoDigits(MainActivity.this, day) + "-" + padTwoDigits(MainActivity.this, month + 1) + "-" + year);
                   }
               }
           }
        }
    }

    // Date picker dialog for start date
    public void showDateEPickerDialogn(View v) {
        EditText fechaInput = findViewById(R.id.fecSalidan);
        // Opens on the new-reservation entry date, fecEntradan.
        String[] dateParts = ((EditText) findViewById(R.id.fecEntradan)).getText().toString().split("-");
        int year = Integer.parseInt(dateParts[2]);
        int month = Integer.parseInt(dateParts[1]) - 1;
        int day = Integer.parseInt(dateParts[0]);
        DatePickerDialog dialog = new DatePickerDialog(this, new StartDateListener(), year, month, day);
        // The minimum is six hours from now less one second, and the maximum 59 days after that
        // minimum, so entries up to about two months ahead are offered.
        long currentTimeMillis = System.currentTimeMillis() - 1000L + 6L * 60L * 60L * 1000L;
        dialog.getDatePicker().setMinDate(currentTimeMillis);
        long fiftyNineDaysInMillis = 59 * 24L * 60L * 60L * 1000L;
        long maxDate = currentTimeMillis + fiftyNineDaysInMillis;
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }

    // Date picker dialog for end date
    public void showDateSPickerDialog(View v) {
        // The earliest exit offered is midnight of the entry day and the latest is 60 days after
        // it, so an exit before the entry cannot be picked.
        EditText fechaInput = findViewById(R.id.fecEntrada);
        String[] dateParts = ((EditText) findViewById(R.id.fecSalida)).getText().toString().split("-");
        int year = Integer.parseInt(dateParts[2]);
        int month = Integer.parseInt(dateParts[1]) - 1;
        int day = Integer.parseInt(dateParts[0]);
        DatePickerDialog dialog = new DatePickerDialog(this, new EndDateListener(), year, month, day);
        dialog.getDatePicker().setMinDate(parseDate(fechaInput.getText().toString()));
        long fD = 60L * 24L * 60L * 60L * 1000L; // 60 days in milliseconds
        long maxDate = parseDate(fechaInput.getText().toString()) + fD;
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }

    // Date picker dialog for end date
    public void showDateSPickerDialogn(View v) {
        EditText fechaInput = findViewById(R.id.fecEntradan);
        String[] dateParts = ((EditText) findViewById(R.id.fecSalidan)).getText().toString().split("-");
        int year = Integer.parseInt(dateParts[2]);
        int month = Integer.parseInt(dateParts[1]) - 1;
        int day = Integer.parseInt(dateParts[0]);
        DatePickerDialog dialog = new DatePickerDialog(this, new EndDateListener(), year, month, day);
        // Same bounds as showDateSPickerDialog, but measured from fecEntradan and with a 30-day
        // window.
        dialog.getDatePicker().setMinDate(parseDate(fechaInput.getText().toString()));
        long fD = 30L * 24L * 60L * 60L * 1000L; // 30 days in milliseconds
        long maxDate = parseDate(fechaInput.getText().toString()) + fD;
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }

    // Listener for end date selection
    public class EndDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            EditText fechaInput;
            EditText horaInput;
            if (screenState == 5) {
                fechaInput = findViewById(R.id.fecSalidan);
                horaInput = findViewById(R.id.horaSn);
            } else {
                fechaInput = findViewById(R.id.fecSalida);
                horaInput = findViewById(R.id.horaS);
            }
            String[] timeParts = horaInput.getText().toString().split(":");
            int hora = Integer.parseInt(timeParts[0]);
            int minuto = Integer.parseInt(timeParts[1]);
            // Christmas holidays: month is zero based here
            if (month == 11 & (day == 24 || day == 31) & (hora > 16)) {
                Snackbar snackbar = Snackbar
                        .make(view, "Fecha  y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            } else {
                if (((month == 11 & day == 25) || (month == 0 & day == 1)) & (hora < 8)) {
                    Snackbar snackbar = Snackbar
                            .make(view, "Fecha y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    // Written as dd-MM-yyyy from the zero-based month, like the entry date.
                    fechaInput.setText(padTwoDigits(MainActivity.this, day) + "-" + padTwoDigits(MainActivity.this, month + 1) + "-" + year);
                }
            }
        }
    }

    // Entry time picker dialog
    public void showHoraEDialog(View v) {
        EditText horaInput = findViewById(R.id.horaE);
        // The current HH:mm text sets where the dialog starts, and it is restored when the holiday
        // rule rejects the new time.
        String[] timeParts = horaInput.getText().toString().split(":");
        int hora = Integer.parseInt(timeParts[0]);
        int minuto = Integer.parseInt(timeParts[1]);
        // Rounds the chosen minute down to a quarter hour and clamps early hours. Hours 0 to 2
        // become 00 with the rounded minute, 3 and 4 become 04:45, and later hours keep their
        // rounded minute. For example 01:20 gives 00:15, 03:10 gives 04:45 and 14:37 gives 14:30.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int newHora, int newMinuto) {
                // An hour moved up to the earliest allowed one gets minute 45
                int minutoFinal = 45;
                if (newMinuto < 15) {
                    newMinuto = 0;
                } else if (newMinuto < 30) {
                    newMinuto = 15;
                } else if (newMinuto < 45) {
                    newMinuto = 30;
                } else if (newMinuto < 60) {
                    newMinuto = 45;
                }
                if (newHora <= 2) {
                    newHora = 0;
                    minutoFinal = newMinuto;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE ENTRADA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else if (newHora < 5) {
                    newHora = 4;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE ENTRADA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    minutoFinal = newMinuto;
                }
                // Here the month comes from the text and is one-based, unlike in the date
                // listeners; the year is parsed but not used.
                String[] dateParts = ((EditText) findViewById(R.id.fecEntrada)).getText().toString().split("-");
                Integer.parseInt(dateParts[2]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[0]);

                // Day 24 or 31 of month 12 after hour 16, or day 25 of month 12 or day 1 of month
                // 1 before hour 8, puts back the time shown when the dialog opened.
                if ((month == 12) & (day == 24 || day == 31) & (newHora > 16) || ((month == 12) & (day == 25) || (day == 1) & (month == 1)) & (newHora < 8)) {
                    Snackbar snackbar = Snackbar
                            .make(v, "Fecha y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    newHora = hora;
                    minutoFinal = minuto;
                }
                // Written back as zero-padded HH:mm.
                horaInput.setText(padTwoDigits(MainActivity.this, newHora) + ":" + padTwoDigits(MainActivity.this, minutoFinal));
            }
        }, hora, minuto, true);
        timePickerDialog.setTitle("Hora de Entrada (04:45 a 00:45)");
        timePickerDialog.show();
    }

    public void showHoraEDialogn(View v) {
        EditText horaInput = findViewById(R.id.horaEn);
        String[] timeParts = horaInput.getText().toString().split(":");
        int hora = Integer.parseInt(timeParts[0]);
        int minuto = Integer.parseInt(timeParts[1]);
        // Clamps differently from showHoraEDialog: only hour 3 becomes 02 with the rounded minute,
        // and hour 4 becomes 04:45, while hours 0 to 2 keep their rounded minute. So 03:50 gives
        // 02:45, 04:05 gives 04:45 and 01:20 gives 01:15.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int newHora, int newMinuto) {
                // An hour moved up to the earliest allowed one gets minute 45
                int minutoFinal = 45;
                if (newMinuto < 15) {
                    newMinuto = 0;
                } else if (newMinuto < 30) {
                    newMinuto = 15;
                } else if (newMinuto < 45) {
                    newMinuto = 30;
                } else if (newMinuto < 60) {
                    newMinuto = 45;
                }
                if (newHora == 3) {
                    newHora = 2;
                    minutoFinal = newMinuto;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE ENTRADA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else if (newHora == 4) {
                    newHora = 4;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE ENTRADA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    minutoFinal = newMinuto;
                }
                // Reads fecEntradan, so the holiday rule checks the new reservation's entry date.
                String[] dateParts = ((EditText) findViewById(R.id.fecEntradan)).getText().toString().split("-");
                Integer.parseInt(dateParts[2]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[0]);

                if ((month == 12) & (day == 24 || day == 31) & (newHora > 16) || ((month == 12) & (day == 25) || (day == 1) & (month == 1)) & (newHora < 8)) {
                    Snackbar snackbar = Snackbar
                            .make(v, "Fecha y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    newHora = hora;
                    minutoFinal = minuto;
                }
                horaInput.setText(padTwoDigits(MainActivity.this, newHora) + ":" + padTwoDigits(MainActivity.this, minutoFinal));
            }
        }, hora, minuto, true);
        timePickerDialog.setTitle("Hora de Entrada (04:45 a 01:45)");
        timePickerDialog.show();
    }

    // Exit time picker dialog
    public void showHoraSDialog(View v) {
        EditText horaInput = findViewById(R.id.horaS);
        String[] timeParts = horaInput.getText().toString().split(":");
        int hora = Integer.parseInt(timeParts[0]);
        int minuto = Integer.parseInt(timeParts[1]);
        // Same rounding and clamping as showHoraEDialogn, with warnings that name the exit time:
        // 03:20 gives 02:15 and 04:40 gives 04:45.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int newHora, int newMinuto) {
                // An hour moved up to the earliest allowed one gets minute 45
                int minutoFinal = 45;
                if (newMinuto < 15) {
                    newMinuto = 0;
                } else if (newMinuto < 30) {
                    newMinuto = 15;
                } else if (newMinuto < 45) {
                    newMinuto = 30;
                } else if (newMinuto < 60) {
                    newMinuto = 45;
                }
                if (newHora == 3) {
                    newHora = 2;
                    minutoFinal = newMinuto;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE SALIDA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else if (newHora == 4) {
                    newHora = 4;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE SALIDA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    minutoFinal = newMinuto;
                }
                // The holiday rule is checked against the exit date in fecSalida.
                String[] dateParts = ((EditText) findViewById(R.id.fecSalida)).getText().toString().split("-");
                Integer.parseInt(dateParts[2]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[0]);

                if ((month == 12) & (day == 24 || day == 31) & (newHora > 16) || ((month == 12) & (day == 25) || (day == 1) & (month == 1)) & (newHora < 8)) {
                    Snackbar snackbar = Snackbar
                            .make(v, "Fecha y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    newHora = hora;
                    minutoFinal = minuto;
                }
                horaInput.setText(padTwoDigits(MainActivity.this, newHora) + ":" + padTwoDigits(MainActivity.this, minutoFinal));
            }
        }, hora, minuto, true);
        timePickerDialog.setTitle("Hora de Salida (04:45 a 01:45)");
        timePickerDialog.show();
    }

    public void showHoraSDialogn(View v) {
        EditText horaInput = findViewById(R.id.horaSn);
        String[] timeParts = horaInput.getText().toString().split(":");
        int hora = Integer.parseInt(timeParts[0]);
        int minuto = Integer.parseInt(timeParts[1]);
        // Same rules as showHoraSDialog, applied to horaSn and checked against fecSalidan.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int newHora, int newMinuto) {
                // An hour moved up to the earliest allowed one gets minute 45
                int minutoFinal = 45;
                if (newMinuto < 15) {
                    newMinuto = 0;
                } else if (newMinuto < 30) {
                    newMinuto = 15;
                } else if (newMinuto < 45) {
                    newMinuto = 30;
                } else if (newMinuto < 60) {
                    newMinuto = 45;
                }
                if (newHora == 3) {
                    newHora = 2;
                    minutoFinal = newMinuto;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE SALIDA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else if (newHora == 4) {
                    newHora = 4;
                    Snackbar snackbar = Snackbar
                            .make(v, "REVISE LA HORA DE SALIDA", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    minutoFinal = newMinuto;
                }
                String[] dateParts = ((EditText) findViewById(R.id.fecSalidan)).getText().toString().split("-");
                Integer.parseInt(dateParts[2]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[0]);

                if ((month == 12) & (day == 24 || day == 31) & (newHora > 16) || ((month == 12) & (day == 25) || (day == 1) & (month == 1)) & (newHora < 8)) {
                    Snackbar snackbar = Snackbar
                            .make(v, "Fecha y Hora no disponible, por las Fiestas Navideñas", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    newHora = hora;
                    minutoFinal = minuto;
                }
                horaInput.setText(padTwoDigits(MainActivity.this, newHora) + ":" + padTwoDigits(MainActivity.this, minutoFinal));
            }
        }, hora, minuto, true);
        timePickerDialog.setTitle("Hora de Salida (04:45 a 01:45)");
        timePickerDialog.show();
    }

    public void entrarReserva(View view) {
        // The reservation path writes its messages into the status view.
        statusText = findViewById(R.id.status);
        statusText.setText("");
        // An empty pendingReservation makes ReservationTask read the typed number and DNI and set
        // screenState to 4.
        pendingReservation = "";
        screenState = 0;
        hideKeyboard(view);
        reservationInput = findViewById(R.id.inputreserva);
        dniInput = findViewById(R.id.inputdni);
        // Clear the client password
        EditText inputpassword = findViewById(R.id.inputpswd);
        inputpassword.setText("");
        // userName is emptied as well, so a later LoginTask reads the login fields instead of
        // reusing the previous client.
        userName = "";
        reservationNumber = reservationInput.getText().toString();
        reservationPassword = dniInput.getText().toString();

        // Both fields must be non-empty; a Snackbar names the first missing one and nothing is
        // sent.
        if (reservationNumber.equals("")) {
            Snackbar snackbar = Snackbar.make(view, "Falta el Numero de Reserva", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        } else if (reservationPassword.equals("")) {
            Snackbar snackbar = Snackbar.make(view, "Falta el DNI", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        } else {
            menuButton.setVisibility(View.GONE);
            // requestType 0 makes ReservationTask show the overlay, disable the button and wait
            // one second before posting.
            requestType = 0;
            new ReservationTask().execute(new String[0]);
        }
    }

    public void entrarUser(View view){
        // The client path writes its messages into statusc.
        statusText = findViewById(R.id.statusc);
        statusText.setText("");
        pendingReservation = "";
        requestType = 0;
        screenState = 0;
        hideKeyboard(view);
        emailInput = findViewById(R.id.inputemail);
        passwordInput = findViewById(R.id.inputpswd);
        userName = emailInput.getText().toString();
        userPassword = passwordInput.getText().toString();

        if (userName.equals("")) {
            Snackbar snackbar = Snackbar.make(view, "Falta el nombre de usuario", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        } else if (userPassword.equals("")) {
            Snackbar snackbar = Snackbar.make(view, "Falta la Contraseña", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        } else {
            // loginFlag 0 marks a fresh login rather than a reload.
            loginFlag = 0;
            new LoginTask().execute(new String[0]);
        }
    }

    public void irAredsys(View view) {
        // Form body for the payment page, sent as raw bytes without URL encoding: nreserva, amount
        // as the double's text, and pruebas=1.
        String addr = "nreserva=" + reservationNumber + "&amount=" + totalAmount + "&pruebas="+ 1;
        // Get a reference to your WebView
        WebView myWebView = (WebView) findViewById(R.id.webredsys);
        // Attach the addJavascriptInterface method
        myWebView.addJavascriptInterface(new JsExitBridge(this), "Android");
        // Enable JavaScript
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Default clients keep navigation inside this WebView instead of handing links to a
        // browser.
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(new WebViewClient());

        String url = serverUrl + "/ceca/pagar_ceca.php";
        // The GET load is followed at once by a POST to the same address, and the POST response
        // becomes the page shown.
        myWebView.loadUrl(url);

        // POST data
        myWebView.postUrl(url, addr.getBytes());
        // screenState 8 and pendingReservation let back reload this reservation once the user
        // leaves the payment page.
        screenState = 8;
        pendingReservation = reservationNumber;
        // The menu is hidden and the toolbar title changed while the payment page is showing.
        menuButton.setVisibility(View.GONE);
        toolbar.setTitle("Pagando NO CERRAR ");
        // Set the WebView to visible
        showPaymentPage();
    }

    // Schedules the arrival reminder two hours before the exit time
    public final void scheduleArrivalReminder(Date date) {
        // The reminder time is the exit time minus two hours plus one minute, so an exit at 18:00
        // gives 16:01. If that moment has already passed, a time 12 s from now is used instead.
        // Utils.scheduleReminder receives 2 and the chosen time in milliseconds.
        Calendar reminderTime = Calendar.getInstance();
        reminderTime.setTime(date);
        reminderTime.add(Calendar.HOUR, -2);
        reminderTime.add(Calendar.MINUTE, 1);
        long currentTimeMillis = System.currentTimeMillis();
        Utils.scheduleReminder(2,
                currentTimeMillis > reminderTime.getTimeInMillis() ? Long.valueOf(currentTimeMillis + 12000L)
                : Long.valueOf(reminderTime.getTimeInMillis()), this);

        // Reset reminderState after two hours
        new Handler().postDelayed(new ResetCounterTask(), 7_200_000L);
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread, doInBackground on a
     * worker thread. The worker waits one second, posts the login form and returns the first reply
     * line. On any failure it returns "Exception: " plus the message, which onPostExecute cannot
     * parse, so it shows its fallback text.
     */
    public class LoginTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            // Button and list are fetched here because onPostExecute re-enables the button and
            // fills contenedor.
            entrarClienteButton = findViewById(R.id.entrarcliente);
            recyclerView = findViewById(R.id.contenedor);
            statusText.setText("Comprobando Usuario");
            entrarClienteButton.setEnabled(false);
            findViewById(R.id.carga).setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // A fixed one-second wait before every login request.
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
            try {
                emailInput = findViewById(R.id.inputemail);
                passwordInput = findViewById(R.id.inputpswd);
                // The fields are read here only when userName is empty, as after entrarReserva.
                if (userName == "") {
                    userName = emailInput.getText().toString();
                    userPassword = passwordInput.getText().toString();
                }
                // POST data
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(userPassword, "UTF-8");
                data += "&" + URLEncoder.encode("pruebas", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("silogin", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(loginFlag), "UTF-8");
                data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(appVersionCode), "UTF-8");


                URL url = new URL(serverUrl + "/jsonuser.php");

                // setDoOutput makes the connection send a POST carrying the body written below.
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //Send request
                wr.write(data);
                wr.flush();

                // Only the first line of the response is read
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // The whole JSON reply must fit on its first line, because any later lines are
                // dropped.
                StringBuilder stringBuilder = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                return  stringBuilder.toString();
            } catch (Exception e) {
                String msg = "Exception: " + e.getMessage();
                return msg;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismissed and reset first, whatever the outcome.
            progressDialog.dismiss();
            entrarClienteButton.setEnabled(true);
            statusText.setText("Reservas cargadas");
            findViewById(R.id.carga).setVisibility(View.INVISIBLE);
            // Logged in only when the "login" member equals "1"; a missing member or unparsable
            // text leaves this false.
            boolean isLoggedIn = false;
            String mensaje = "No hay datos 1";
            String response = (String) result;
            // Parse the JSON response and check for the "login" status
            try {
                JSONObject jsonObject = new JSONObject(response);
                String loginStatus = jsonObject.optString("login");
                if (loginStatus.equals("1")) {
                    isLoggedIn = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<ReservationItem> reservations = new ArrayList<>();
            // Login successful
            if (isLoggedIn) {
                // true while some reservation is in state "E"
                boolean myReminder = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list view replaces both the reservation detail view and the
                    // new-reservation view.
                    findViewById(R.id.contenedor).setVisibility(View.VISIBLE);
                    findViewById(R.id.contenedor2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.nuevaR).setVisibility(View.INVISIBLE);
                    String count = jsonObject.getString("count");
                    // count "0" produces a single row carrying msgtxt and the first result's
                    // Conductor, and provisionalStatus 999 so the adapter is not replaced; results
                    // must then hold at least one entry.
                    if (count.equals("0")) {
                        ReservationItem listItem = new ReservationItem<>();
                        String msgtxt = jsonObject.getString("msgtxt");
                        JSONArray results = jsonObject.getJSONArray("results");
                        JSONObject resultObj = results.getJSONObject(0);
                        String Conductor = resultObj.getString("Conductor");
                        listItem.message = msgtxt;
                        listItem.driver = Conductor;
                        provisionalStatus = 999;
                        reservations.add(listItem);
                    } else {
                        String login = jsonObject.getString("login");
                        if (login.equals("1")) {
                            provisionalStatus = 0;
                            JSONArray results = jsonObject.getJSONArray("results");
                            // One ReservationItem per result, with order number, plate, dates,
                            // status, invoice, driver and avisog.
                            for (int i = 0; i < results.length(); i++) {
                                ReservationItem listItem = new ReservationItem<>();
                                JSONObject resultObj = results.getJSONObject(i);
                                String numorden = resultObj.getString("Nord");
                                listItem.orderNumber = numorden;
                                listItem.arrivalNotice = resultObj.getString("avisog");
                                String mi = resultObj.getString("avisog");
                                String message = "Recuerde avisar de su llegada";
                                // An avisog equal to that exact text, while nothing is pending,
                                // posts a notification five seconds later. reminderState then
                                // becomes 1, so other rows and later logins do not repeat it.
                                if (mi.equals(message) & (reminderState == 0)) {
                                    android.os.Handler reminder = new android.os.Handler(Looper.getMainLooper());
                                    reminder.postDelayed(new NotificationPoster(MainActivity.this, "AVISO GARAJE", "Recuerde avisar de su llegada", 1), 5000L);
                                    reminderState = 1;
                                }
                                String Matricula = resultObj.getString("Matricula");
                                listItem.plate = Matricula;
                                String Entrada = resultObj.getString("Entrada");
                                listItem.entryDate = Entrada;
                                String REstado = resultObj.getString("REstado");
                                listItem.status = REstado;
                                String Factura = resultObj.getString("Factura");
                                listItem.invoice = Factura;
                                String Salida = resultObj.getString("Salida");
                                listItem.exitDate = Salida;
                                Date fechaSalida = null;
                                try {
                                    // The exit date arrives as yyyy-MM-dd HH:mm:ss; a parse
                                    // failure leaves it null.
                                    fechaSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Salida);
                                } catch (Exception e) {
                                }
                                if (REstado.equals("E")) {
                                    myReminder = true;
                                }
                                // An empty avisog on a reservation in state "E" schedules the
                                // arrival reminder, once.
                                if (mi.equals("") & (reminderState == 0) & (resultObj.getString("REstado").equals("E"))) {
                                    scheduleArrivalReminder(fechaSalida);
                                    reminderState = 2; // non-zero so it is scheduled only once
                                }
                                String Conductor = resultObj.getString("Conductor");
                                listItem.driver = Conductor;
                                reservations.add(listItem);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error ends the loop; the rows read before it are kept.
                    e.printStackTrace();
                }
                // When no reservation is in state "E", reminderState returns to 0 so a later one
                // can be scheduled.
                if (!myReminder) {
                    reminderState = 0;
                }
                System.out.println("noti" + reminderState);

                userReservations = (ArrayList<ReservationItem>) reservations;

                // For 999 the list keeps whatever adapter it had before.
                if (provisionalStatus != 999) {
                    // Create an instance of ActivityHolder and pass it to the RecyclerViewAdapter
                    ActivityHolder activityHolder = new ActivityHolder(MainActivity.this);
                    ReservationAdapter adapter = new ReservationAdapter(MainActivity.this, (ArrayList<ReservationItem>) reservations, activityHolder);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                }
                TextView usuario = findViewById(R.id.usuario);
                // The drawer header shows the driver of the first row.
                usuario.setText(userReservations.get(0).driver);
                TextView msgusuario = findViewById(R.id.msgusuario);
                msgusuario.setText("Bienvenido/a");
                rememberSwitch = findViewById(R.id.nrrecordarc);
                boolean switchON = rememberSwitch.isChecked();
                // The remember switch either stores the credentials for the automatic login in
                // onCreate or clears them.
                if (switchON) {
                    savePreference(MainActivity.this,"username",userName);
                    savePreference(MainActivity.this,"password",userPassword);
                } else {
                    savePreference(MainActivity.this,"username", "");
                    savePreference(MainActivity.this,"password", "");
                }
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // The drawer configuration is rebuilt so the toolbar shows the list screen's
                // navigation.
                appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home)
                        .setOpenableLayout(drawer)
                        .build();
                NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment);
                NavigationUI.setupActionBarWithNavController(MainActivity.this, navController, appBarConfiguration);
                menuButton.setVisibility(View.VISIBLE);
                toolbar.setTitle("Mis Reservas");
                toolbar.setNavigationOnClickListener(new ActivityActionListener(MainActivity.this));
            } else {
                // Rejected or unreadable reply: msgtxt goes to a toast and to the status text, and
                // each read has its own fallback.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getString("msgtxt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(MainActivity.this, mensaje, Toast.LENGTH_SHORT).show();
                String statusMessage = "No hay datos 1";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    statusMessage = jsonObject.getString("msgtxt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                statusText.setText(statusMessage);
            }
            // Set after both outcomes, so back from here returns to the start screen.
            screenState = 2;

        }
    }

    /**
     * Runs every reservation action. It picks the endpoint from requestType and posts the
     * reservation credentials, plus the edited fields for a modification. In onPostExecute it then
     * shows the reservation, chains a reload with requestType 10 after an action, or opens the
     * invoice PDF.
     */
    public class ReservationTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            entrarReservaButton = findViewById(R.id.entrarreserva);
            recyclerView = findViewById(R.id.contenedor2);
            // Only the initial lookup shows the overlay, disables the button and writes into
            // statusText.
            if (requestType == 0) {
                statusText.setText("Comprobando Reserva");
                entrarReservaButton.setEnabled(false);
                findViewById(R.id.carga).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Only the initial lookup waits one second before posting.
            if (requestType == 0) {
                SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
            }
            try {
                // With pendingReservation empty, the typed number and DNI are used and screenState
                // becomes 4. Otherwise that stored number is sent with a fixed password string and
                // screenState becomes 3.
                if (pendingReservation == "") {
                    reservationNumber = reservationInput.getText().toString();
                    reservationPassword = dniInput.getText().toString();
                    screenState = 4;
                } else {
                    reservationNumber = pendingReservation;
                    reservationPassword = "RESERVATION_PASSWORD_PLACEHOLDER";
                    screenState = 3;
                }
                // The default endpoint serves 0, 10 and any value not matched below.
                String url = serverUrl + "/jsonreserva.php";
                if (requestType == 1) {
                    url = serverUrl + "/avisollegada.php";
                } else {
                    if (requestType == 2) {
                        url = serverUrl + "/facturar.php";
                    } else {
                        if (requestType == 3) {
                            // requestType 3 sends the invoice value of entry 0 as the password.
                            reservationPassword = reservationList.get(0).invoice;
                            url = serverUrl + "/verfactura.php";
                        } else {
                            if (requestType == 4) {
                                url = serverUrl + "/bajares.php";
                                // requestType 4 sends the chosen reason as the password, so
                                // selectedIndex must still hold resbaja's choice.
                                reservationPassword = cancelReasons[selectedIndex];
                            } else {
                                if (requestType == 5) {
                                    url = serverUrl + "/modificarres.php";
                                } else {
                                    if (requestType == 6) {
                                        url = serverUrl + "/pagarres.php";
                                    } else {
                                        if (requestType == 7) {
                                            url = serverUrl + "/refrescarres.php";
                                        } else {
                                            if (requestType == 8) {
                                                url = serverUrl + "/nuevares.php";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // POST data
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(reservationNumber, "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(reservationPassword, "UTF-8");
                data += "&" + URLEncoder.encode("pruebas", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                // ctaviso carries the requestType itself.
                data += "&" + URLEncoder.encode("ctaviso", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(requestType), "UTF-8");
                data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(appVersionCode), "UTF-8");


                // Modification: fields are read from the detail view and compared with entry 0 of
                // reservationList.
                if (requestType == 5) {
                    EditText ocuE = findViewById(R.id.ocuE);
                    String ocuEV = ocuE.getText().toString();
                    EditText ocuS = findViewById(R.id.ocuS);
                    String ocuSV = ocuS.getText().toString();
                    EditText NVUELO = findViewById(R.id.NVUELO);
                    String NVUELOV = NVUELO.getText().toString();
                    EditText Observaciones = findViewById(R.id.Observaciones);
                    Observaciones.getText().toString();
                    String[] EntradaS = ((EditText) findViewById(R.id.fecEntrada)).getText().toString().split("-");
                    String[] SalidaS = ((EditText) findViewById(R.id.fecSalida)).getText().toString().split("-");
                    EditText EntradaT = findViewById(R.id.horaE);
                    EditText SalidaT = findViewById(R.id.horaS);
                    // Dates turn from dd-MM-yyyy plus HH:mm into yyyy-MM-dd HH:mm:00, the format
                    // in which Entrada and Salida arrive, so the comparison below can match them.
                    String fecE = EntradaS[2] + "-" + EntradaS[1] + "-" + EntradaS[0] + " " + EntradaT.getText().toString() + ":00";
                    String fecS = SalidaS[2] + "-" + SalidaS[1] + "-" + SalidaS[0] + " " + SalidaT.getText().toString() + ":00";
                    // Stored notes lose the "CAMBIOS APP -" text, and typed notes that differ are
                    // put in front. So stored "CAMBIOS APP -abc" with typed "xyz" sends "xyz abc".
                    String oldObservaciones = reservationList.get(0).notes.replace("CAMBIOS APP -", "");
                    if (!oldObservaciones.equals(Observaciones.getText().toString())) {
                        oldObservaciones = Observaciones.getText().toString() + " " + oldObservaciones;
                    }
                    Spinner spinner = (Spinner) findViewById(R.id.Recogida);
                    int pos = spinner.getSelectedItemPosition();
                    // The pickup value is the text of the spinner's selected item.
                    String Recogida = spinner.getAdapter().getItem(pos).toString();
                    // Nothing changed: no request is sent
                    if (ocuEV.equals(reservationList.get(0).occupantsIn) & ocuSV.equals(reservationList.get(0).occupantsOut) & NVUELOV.equals(reservationList.get(0).flightNumber) & Recogida.equals(reservationList.get(0).pickup) & fecE.equals(reservationList.get(0).entryDate) & fecS.equals(reservationList.get(0).exitDate) & oldObservaciones.equals(Observaciones.getText().toString())) {
                        return "NO";
                    } else {
                        data += "&" + URLEncoder.encode("ocuE", "UTF-8") + "=" + URLEncoder.encode(ocuEV, "UTF-8");
                        data += "&" + URLEncoder.encode("ocuS", "UTF-8") + "=" + URLEncoder.encode(ocuSV, "UTF-8");
                        data += "&" + URLEncoder.encode("NVUELO", "UTF-8") + "=" + URLEncoder.encode(NVUELOV, "UTF-8");
                        data += "&" + URLEncoder.encode("Observaciones", "UTF-8") + "=" + URLEncoder.encode(oldObservaciones, "UTF-8");
                        data += "&" + URLEncoder.encode("Recogida", "UTF-8") + "=" + URLEncoder.encode(Recogida, "UTF-8");
                        data += "&" + URLEncoder.encode("fecE", "UTF-8") + "=" + URLEncoder.encode(fecE, "UTF-8");
                        data += "&" + URLEncoder.encode("fecS", "UTF-8") + "=" + URLEncoder.encode(fecS, "UTF-8");
                        // Days and parking type are sent as loaded, next to the edited fields.
                        data += "&" + URLEncoder.encode("dias", "UTF-8") + "=" + URLEncoder.encode(reservationList.get(0).days, "UTF-8");
                        data += "&" + URLEncoder.encode("tipoP", "UTF-8") + "=" + URLEncoder.encode(reservationList.get(0).parkingType, "UTF-8");
                    }
                }

                URL urlS = new URL(url);

                // As in LoginTask, doOutput turns this into a POST and only the first reply line
                // is kept.
                URLConnection conn = urlS.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //Send request
                wr.write(data);
                wr.flush();

                // Only the first line of the response is read
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                return  stringBuilder.toString();
            } catch (Exception e) {
                // Failures come back as text, which fails JSON parsing in onPostExecute and leads
                // to the fallback message.
                String msg = "Exception: " + e.getMessage();
                return msg;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            String response = (String) result;
            // The overlay is hidden in every case, including the unchanged-modify case.
            findViewById(R.id.carga).setVisibility(View.INVISIBLE);
            if (response == "NO") {
                Toast.makeText(MainActivity.this, "No hay cambios en la reserva.", Toast.LENGTH_LONG).show();
            }
            else {
                // The dialog stays up across a chained reload and is dismissed when the lookup or
                // reload result is shown.
                progressDialog.setMessage("En proceso ....");
                progressDialog.show();
                // After an action, reload the reservation
                if ((requestType != 0) & (requestType != 3) & (requestType != 10)) {
                    // Actions 1, 2, 4 to 8 and any other non-zero value chain exactly one reload.
                    // Their own reply is not parsed, and the reload, being type 10, takes the
                    // branch below.
                    requestType = 10;
                    new ReservationTask().execute(new String[0]);
                } else {
                    if (requestType != 3) {
                        // Lookup or reload result: dismiss the dialog, re-enable the button, then
                        // show the reservation or the server's message.
                        progressDialog.dismiss();
                        entrarReservaButton.setEnabled(true);
                        statusText.setText("Reserva cargada");
                        String mensaje = "No hay datos 2";
                        boolean isLoggedIn = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String loginStatus = jsonObject.optString("login");
                            if (loginStatus.equals("1")) {
                                isLoggedIn = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<BookingItem> reservations = new ArrayList<>();
                        if (isLoggedIn) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                findViewById(R.id.contenedor2).setVisibility(View.VISIBLE);
                                findViewById(R.id.nuevaR).setVisibility(View.INVISIBLE);
                                findViewById(R.id.contenedor).setVisibility(View.INVISIBLE);
                                String count = jsonObject.getString("count");
                                // count "0" produces a single row holding the server's message.
                                if (count.equals("0")) {
                                    BookingItem listItem = new BookingItem();
                                    String msgtxt = jsonObject.getString("msgtxt");
                                    listItem.message = msgtxt;
                                    reservations.add(listItem);
                                } else {
                                    String login = jsonObject.getString("login");
                                    if (login.equals("1")) {
                                        JSONArray results = jsonObject.getJSONArray("results");
                                        // One BookingItem per result, holding the reservation
                                        // details that go to BookingAdapter.
                                        for (int i = 0; i < results.length(); i++) {
                                            BookingItem listItem = new BookingItem();
                                            JSONObject resultObj = results.getJSONObject(i);
                                            String numorden = resultObj.getString("Nord");
                                            String Matricula = resultObj.getString("Matricula");
                                            listItem.plate = Matricula;
                                            String Entrada = resultObj.getString("Entrada");
                                            listItem.entryDate = Entrada;
                                            String Salida = resultObj.getString("Salida");
                                            listItem.exitDate = Salida;
                                            Date fechaSalida = null;
                                            try {
                                                fechaSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Salida);
                                            } catch (Exception e) {
                                            }
                                            // Unlike LoginTask, this schedules for any row in
                                            // state "E" whatever its notice field, still only
                                            // while reminderState is 0.
                                            if (reminderState == 0 & (resultObj.getString("REstado").equals("E"))) {
                                                scheduleArrivalReminder(fechaSalida);
                                                reminderState = 2; // non-zero so it is scheduled only once
                                            }
                                            String Dias = resultObj.getString("Dias");
                                            listItem.days = Dias;
                                            String PAGADO = resultObj.getString("PAGADO");
                                            String Conductor = resultObj.getString("Conductor");
                                            listItem.driver = Conductor;
                                            String DNI = resultObj.getString("DNI");
                                            listItem.dni = DNI;
                                            String EMail = resultObj.getString("EMail");
                                            listItem.email = EMail;
                                            String colect = resultObj.getString("colect");
                                            listItem.collective = colect;
                                            String Tfno = resultObj.getString("Tfno");
                                            listItem.phone = Tfno;
                                            String Marca = resultObj.getString("Marca");
                                            listItem.brand = Marca;
                                            String Modelo = resultObj.getString("Modelo");
                                            listItem.model = Modelo;
                                            String Color = resultObj.getString("Color");
                                            listItem.color = Color;
                                            String ocuE = resultObj.getString("ocuE");
                                            listItem.occupantsIn = ocuE;
                                            String ocuS = resultObj.getString("ocuS");
                                            listItem.occupantsOut = ocuS;
                                            String REstado = resultObj.getString("REstado");
                                            listItem.status = REstado;
                                            String TipodeParking = resultObj.getString("TipodeParking");
                                            listItem.parkingType = TipodeParking;
                                            String Recogida = resultObj.getString("Recogida");
                                            listItem.pickup = Recogida;
                                            String Observaciones = resultObj.getString("Observaciones");
                                            listItem.notes = Observaciones;
                                            String NVUELO = resultObj.getString("NVUELO");
                                            listItem.flightNumber = NVUELO;
                                            String Factura = resultObj.getString("Factura");
                                            listItem.invoice = Factura;
                                            String Total = resultObj.getString("Total");
                                            listItem.total = Total;
                                            String Extras = resultObj.getString("Extras");
                                            listItem.extras = Extras;
                                            String Plavado = resultObj.getString("Plavado");
                                            listItem.washPrice = Plavado;
                                            String aviso = resultObj.getString("aviso");
                                            listItem.arrivalNotice = aviso;
                                            String cuandoav = resultObj.getString("cuandoav");
                                            String PAGADA = resultObj.getString("PAGADA");
                                            listItem.paid = PAGADA;
                                            // PDTPAGO must be numeric, since getDouble throws
                                            // otherwise and the loop ends, keeping the rows read
                                            // before it.
                                            double PDTPAGO = resultObj.getDouble("PDTPAGO");
                                            listItem.pendingPayment = PDTPAGO;
                                            String FPAGO = resultObj.getString("FPAGO");
                                            String tipoR = resultObj.getString("tipoR");
                                            listItem.reservationType = tipoR;
                                            String posguagua = resultObj.getString("posguagua");
                                            listItem.busPosition = posguagua;
                                            reservations.add(listItem);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("noti" + reminderState);
                            // Entry 0 of this list is what the action buttons work on.
                            reservationList = (ArrayList<BookingItem>) reservations;
                            BookingAdapter bookingAdapter = new BookingAdapter(MainActivity.this, (ArrayList<BookingItem>) reservations);
                            recyclerView.setAdapter(bookingAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                            TextView usuario = findViewById(R.id.usuario);
                            // The drawer header shows the driver of the first row.
                            usuario.setText(reservationList.get(0).driver);
                            TextView msgusuario = findViewById(R.id.msgusuario);
                            msgusuario.setText("Bienvenido/a");
                            rememberSwitch = findViewById(R.id.nrrecordar);
                            boolean switchON = rememberSwitch.isChecked();
                            // The remember switch stores only the number, which pulsarbtreserva
                            // later puts back into inputreserva.
                            if (switchON) {
                                savePreference(MainActivity.this,"numreserva", reservationNumber);
                            } else {
                                savePreference(MainActivity.this,"numreserva", "");
                                savePreference(MainActivity.this,"passwordr", "");
                            }
                            DrawerLayout drawer = findViewById(R.id.drawer_layout);
                            // polpriv becomes the top-level destination for this screen.
                            appBarConfiguration = new AppBarConfiguration.Builder(R.id.polpriv)
                                    .setOpenableLayout(drawer)
                                    .build();
                            NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment);
                            NavigationUI.setupActionBarWithNavController(MainActivity.this, navController, appBarConfiguration);
                            toolbar.setTitle("Reserva " + reservationNumber);
                            // The navigation listener is replaced for the reservation screen.
                            toolbar.setNavigationOnClickListener(new ResetViewsClickListener(MainActivity.this));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                mensaje = jsonObject.getString("msgtxt");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(MainActivity.this, mensaje, Toast.LENGTH_SHORT).show();
                            String statusMessage = "No hay datos 2";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                statusMessage = jsonObject.getString("msgtxt");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            statusText.setText(statusMessage);
                        }
                    } else {
                        // Open the invoice PDF
                        requestType = 0;
                        // requestType goes back to 0, and the PDF is opened by URL from
                        // reservationNumber in whatever app handles application/pdf;
                        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                        String urlstring = serverUrl + "/facpdf/reserva" + reservationNumber + ".pdf";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(urlstring), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        progressDialog.dismiss();
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // With no PDF viewer installed, only a toast appears.
                            Toast.makeText(MainActivity.this, "No existe una aplicación para abrir el PDF", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


    /**
     * Serves the new-reservation form. requestData posts the client credentials to one of three
     * endpoints chosen by requestType, and onPostExecute handles the reply in two stages: first
     * the form rows of a user-data fetch, then the payload of each type. A user-data fetch ends by
     * calling calcprecio, which starts a second task with requestType 15.
     */
    public class NewReservationTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            // nuevaR receives the form rows, and the user-data fetch later hands this view to
            // calcprecio.
            recyclerView = findViewById(R.id.nuevaR);
            // The menu button stays disabled until onPostExecute.
            menuButton.setEnabled(false);
            progressDialog.show();
        }

        public String requestData() {
            // Waits one second before every request.
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
            try {
                String url;
                // Credentials come from the login fields each time, so those fields must still
                // hold the client's login.
                userName = getEmailInput(MainActivity.this).getText().toString();
                userPassword = getPasswordInput(MainActivity.this).getText().toString();

                // 15 and 16 share the price endpoint, 17 goes to the model list, and anything else
                // fetches drivers, vehicles and companies.
                if ((requestType == 15) || (requestType == 16)) {
                    url = serverUrl + "/precionueva.php";
                } else {
                    if (requestType == 17) {
                        url = serverUrl + "/modelos.php";
                    } else {
                        url = serverUrl + "/datosuser.php";
                    }
                }


                // POST data
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(userPassword, "UTF-8");
                data += "&" + URLEncoder.encode("pruebas", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");

                // Price and creation both send occupants, dates turned into yyyy-MM-dd HH:mm:00,
                // parking type, tipocl, colect, wid and ctaviso, all read from the form views.
                if ((requestType == 15) || (requestType == 16)) {
                    EditText ocuE = findViewById(R.id.ocuEn);
                    String ocuEV = ocuE.getText().toString();
                    EditText ocuS = findViewById(R.id.ocuSn);
                    String ocuSV = ocuS.getText().toString();
                    TextView wid = findViewById(R.id.wid);
                    String widV = wid.getText().toString();
                    TextView colectV = findViewById(R.id.colectn);
                    String ColectnV = colectV.getText().toString();
                    TextView Tipodeparking = findViewById(R.id.TipodeParkingn);
                    String TipodeparkingV = Tipodeparking.getText().toString();
                    TextView tipocln = findViewById(R.id.tipocln);
                    String tipoclnV = tipocln.getText().toString();
                    String[] EntradaS = ((EditText) findViewById(R.id.fecEntradan)).getText().toString().split("-");
                    String[] SalidaS = ((EditText) findViewById(R.id.fecSalidan)).getText().toString().split("-");
                    EditText EntradaT = findViewById(R.id.horaEn);
                    EditText SalidaT = findViewById(R.id.horaSn);
                    String fecE = EntradaS[2] + "-" + EntradaS[1] + "-" + EntradaS[0] + " " + EntradaT.getText().toString() + ":00";
                    String fecS = SalidaS[2] + "-" + SalidaS[1] + "-" + SalidaS[0] + " " + SalidaT.getText().toString() + ":00";
                    data += "&" + URLEncoder.encode("ocuE", "UTF-8") + "=" + URLEncoder.encode(ocuEV, "UTF-8");
                    data += "&" + URLEncoder.encode("ocuS", "UTF-8") + "=" + URLEncoder.encode(ocuSV, "UTF-8");
                    data += "&" + URLEncoder.encode("fecE", "UTF-8") + "=" + URLEncoder.encode(fecE, "UTF-8");
                    data += "&" + URLEncoder.encode("fecS", "UTF-8") + "=" + URLEncoder.encode(fecS, "UTF-8");
                    data += "&" + URLEncoder.encode("Tipop", "UTF-8") + "=" + URLEncoder.encode(TipodeparkingV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("tipocl", "UTF-8") + "=" + URLEncoder.encode(tipoclnV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("colect", "UTF-8") + "=" + URLEncoder.encode(ColectnV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("ctaviso", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(requestType), "UTF-8");
                    data += "&" + URLEncoder.encode("wid", "UTF-8") + "=" + URLEncoder.encode(widV.toString(), "UTF-8");
                }

                // Creation adds flight and notes plus the driver, vehicle and company details
                // shown in the form, which the selection dialogs or nuevoc, nuevov and nuevae
                // filled. Company address, postcode and locality come straight from the edit
                // fields of datosene.
                if (requestType == 16) {
                    EditText NVUELO = findViewById(R.id.NVUELOn);
                    String NVUELOV = NVUELO.getText().toString();
                    EditText Observaciones = findViewById(R.id.Observacionesn);
                    String ObservacionesV = Observaciones.getText().toString();
                    TextView Matricula = findViewById(R.id.Matriculan);
                    String MatriculaV = Matricula.getText().toString();
                    TextView DNI = findViewById(R.id.DNIn);
                    String DNIV = DNI.getText().toString();
                    TextView Conductor = findViewById(R.id.Conductorn);
                    String ConductorV = Conductor.getText().toString();
                    TextView EMail = findViewById(R.id.EMailn);
                    String EMailV = EMail.getText().toString();
                    TextView Tfno = findViewById(R.id.Tfnon);
                    String TfnoV = Tfno.getText().toString();
                    TextView Marca = findViewById(R.id.Marcan);
                    String MarcaV = Marca.getText().toString();
                    TextView Modelo = findViewById(R.id.Modelon);
                    String ModeloV = Modelo.getText().toString();
                    TextView Color = findViewById(R.id.Colorn);
                    String ColorV = Color.getText().toString();
                    Button Recogida = findViewById(R.id.Recogidan);
                    String RecogidaV = Recogida.getText().toString();
                    TextView emid = findViewById(R.id.emidn);
                    String emidV = emid.getText().toString();
                    TextView emcif = findViewById(R.id.emcifn);
                    String emcifV = emcif.getText().toString();
                    TextView emdire = findViewById(R.id.emdirene);
                    String emdireV = emdire.getText().toString();
                    TextView ememprn = findViewById(R.id.ememprn);
                    String ememprnV = ememprn.getText().toString();
                    TextView emciud = findViewById(R.id.emlocane);
                    String emciudV = emciud.getText().toString();
                    TextView emcp = findViewById(R.id.emcpne);
                    String emcpV = emcp.getText().toString();

                    data += "&" + URLEncoder.encode("vuelo", "UTF-8") + "=" + URLEncoder.encode(NVUELOV, "UTF-8");
                    data += "&" + URLEncoder.encode("obse", "UTF-8") + "=" + URLEncoder.encode(ObservacionesV, "UTF-8");
                    data += "&" + URLEncoder.encode("matricula", "UTF-8") + "=" + URLEncoder.encode(MatriculaV, "UTF-8");
                    data += "&" + URLEncoder.encode("dni", "UTF-8") + "=" + URLEncoder.encode(DNIV, "UTF-8");
                    data += "&" + URLEncoder.encode("cond", "UTF-8") + "=" + URLEncoder.encode(ConductorV, "UTF-8");
                    data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(EMailV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("tfno", "UTF-8") + "=" + URLEncoder.encode(TfnoV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("marc", "UTF-8") + "=" + URLEncoder.encode(MarcaV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("mode", "UTF-8") + "=" + URLEncoder.encode(ModeloV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("colo", "UTF-8") + "=" + URLEncoder.encode(ColorV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("Recogida", "UTF-8") + "=" + URLEncoder.encode(RecogidaV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("emid", "UTF-8") + "=" + URLEncoder.encode(emidV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("emcif", "UTF-8") + "=" + URLEncoder.encode(emcifV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("emempr", "UTF-8") + "=" + URLEncoder.encode(ememprnV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("emdire", "UTF-8") + "=" + URLEncoder.encode(emdireV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("emcp", "UTF-8") + "=" + URLEncoder.encode(emcpV.toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("emciud", "UTF-8") + "=" + URLEncoder.encode(emciudV.toString(), "UTF-8");
                }

                // brandFilter must be non-null here, because URLEncoder.encode throws on null and
                // the request then returns the exception text.
                if (requestType == 17) {
                    data += "&" + URLEncoder.encode("smarca", "UTF-8") + "=" + URLEncoder.encode(brandFilter, "UTF-8");
                }


                // As in the other tasks, doOutput makes this a POST and only the first reply line
                // is kept.
                URL urlS = new URL(url);

                URLConnection conn = urlS.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //Send request
                wr.write(data);
                wr.flush();

                // Only the first line of the response is read
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                return  stringBuilder.toString();
            } catch (Exception e) {
                String msg = "Exception: " + e.getMessage();
                return msg;
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestData();
        }

        @Override
        public void onPostExecute(Object result) {
            String response = (String) result;
            // Dismissed and the menu re-enabled before either stage runs.
            progressDialog.dismiss();
            menuButton.setEnabled(true);
            // The first stage runs only for a user-data fetch.
            if ((requestType != 15) && (requestType != 16) && (requestType != 17)) {
                String mensaje = "No hay datos Nueva Reserva";
                boolean isLoggedIn = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String loginStatus = jsonObject.optString("login");
                    if (loginStatus.equals("1")) {
                        isLoggedIn = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<NewBookingItem> reservations = new ArrayList<>();
                if (isLoggedIn) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The form replaces both reservation views.
                        findViewById(R.id.contenedor).setVisibility(View.GONE);
                        findViewById(R.id.contenedor2).setVisibility(View.GONE);
                        findViewById(R.id.nuevaR).setVisibility(View.VISIBLE);
                        String count = jsonObject.getString("count");
                        // count "0" produces one row holding the first result's driver name.
                        if (count.equals("0")) {
                            NewBookingItem listItem = new NewBookingItem();
                            String msgtxt = jsonObject.getString("msgtxt");
                            JSONArray results = jsonObject.getJSONArray("results");
                            JSONObject resultObj = results.getJSONObject(0);
                            String Conductor = resultObj.getString("Conductor");
                            listItem.driver = Conductor;
                            reservations.add(listItem);
                        } else {
                            String login = jsonObject.getString("login");
                            if (login.equals("1")) {
                                JSONArray results = jsonObject.getJSONArray("results");
                                // One NewBookingItem per result, holding the form's defaults for
                                // client, driver, vehicle, dates and prices.
                                for (int i = 0; i < results.length(); i++) {
                                    NewBookingItem listItem = new NewBookingItem();
                                    JSONObject resultObj = results.getJSONObject(i);
                                    String wid = resultObj.getString("wid");
                                    listItem.wid = wid;
                                    String tipocl = resultObj.getString("tipocl");
                                    listItem.clientType = tipocl;
                                    String Recogida = resultObj.getString("Recogida");
                                    listItem.pickup = Recogida;
                                    String Conductor = resultObj.getString("Conductor");
                                    listItem.driver = Conductor;
                                    String DNI = resultObj.getString("DNI");
                                    listItem.dni = DNI;
                                    String EMail = resultObj.getString("EMail");
                                    listItem.email = EMail;
                                    String Tfno = resultObj.getString("Tfno");
                                    listItem.phone = Tfno;
                                    String Matricula = resultObj.getString("Matricula");
                                    listItem.plate = Matricula;
                                    String Marca = resultObj.getString("Marca");
                                    listItem.brand = Marca;
                                    String Modelo = resultObj.getString("Modelo");
                                    listItem.model = Modelo;
                                    String Color = resultObj.getString("Color");
                                    listItem.color = Color;
                                    String colect = resultObj.getString("colect");
                                    listItem.collective = colect;
                                    String tlavado = resultObj.getString("tlavado");
                                    String tipo_veh = resultObj.getString("tipo_veh");
                                    listItem.vehicleType = tipo_veh;
                                    String wclipr = resultObj.getString("wclipr");
                                    String Entrada = resultObj.getString("Entrada");
                                    listItem.entryDate = Entrada;
                                    String Salida = resultObj.getString("Salida");
                                    listItem.exitDate = Salida;
                                    String ocuE = resultObj.getString("ocuE");
                                    listItem.occupantsIn = ocuE;
                                    String ocuS = resultObj.getString("ocuS");
                                    listItem.occupantsOut = ocuS;
                                    String Observaciones = resultObj.getString("Observaciones");
                                    listItem.notes = Observaciones;
                                    String Total = resultObj.getString("Total");
                                    listItem.total = Total;
                                    String Plavado = resultObj.getString("Plavado");
                                    listItem.washPrice = Plavado;
                                    String NVUELO = resultObj.getString("NVUELO");
                                    listItem.flightNumber = NVUELO;

                                    reservations.add(listItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    newReservationList = (ArrayList<NewBookingItem>) reservations;
                    NewBookingAdapter adapter = new NewBookingAdapter(MainActivity.this, (ArrayList<NewBookingItem>) reservations);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                    // screenState 5 sends back to the client list and makes the date listeners
                    // write the new-reservation fields.
                    screenState = 5;
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    appBarConfiguration = new AppBarConfiguration.Builder(R.id.polpriv)
                            .setOpenableLayout(drawer)
                            .build();
                    NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment);
                    NavigationUI.setupActionBarWithNavController(MainActivity.this, navController, appBarConfiguration);
                    menuButton.setVisibility(View.GONE);
                    toolbar.setTitle("Nueva Reserva");
                    toolbar.setNavigationOnClickListener(new ClearTextClickListener(MainActivity.this));
                } else {
                    // Rejected reply: msgtxt goes to a toast and to the status text, each with its
                    // own fallback.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        mensaje = jsonObject.getString("msgtxt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(MainActivity.this, mensaje, Toast.LENGTH_SHORT).show();
                    String statusMessage = "No hay datos Nueva Reserva";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        statusMessage = jsonObject.getString("msgtxt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    statusText.setText(statusMessage);
                }
            }
            // Second stage, the per-type payload. A JSON error anywhere is printed, and whatever
            // follows it is not done.
            try {
                if (requestType == 15) {
                    JSONObject myJson = new JSONObject(response);
                    JSONArray myJSONArray = myJson.getJSONArray("precio");
                    // Walks the array from last to first, so with several entries the views end up
                    // showing entry 0.
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        double plavado = jsonObj.getDouble("plavado");
                        double Total = jsonObj.getDouble("Total");
                        String msgocupacion = jsonObj.getString("ocupacion");
                        TextView calcprecio = findViewById(R.id.Totaln);
                        // Total and wash price are formatted with two decimals in the device
                        // locale, so 45.5 shows as 45.50 or 45,50 followed by the euro sign. The
                        // extras line appears only for a positive wash price.
                        calcprecio.setText(String.format("%.2f", Total) + " €");
                        TextView plav = findViewById(R.id.EurosOcun);
                        if (plavado > 0) {
                            findViewById(R.id.linextrasn).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.linextrasn).setVisibility(View.GONE);
                        }
                        plav.setText(String.format("%.2f", plavado) + " €");
                        // A non-empty ocupacion message is shown, and one starting with "P" hides
                        // the pay button. An empty one hides the message and shows the button.
                        if (!msgocupacion.equals("")) {
                            TextView ocup = findViewById(R.id.msgocupacion);
                            ocup.setVisibility(View.VISIBLE);
                            ocup.setText(msgocupacion);
                            if (msgocupacion.substring(0, 1).equals("P")) {
                                findViewById(R.id.btpagarn).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.btpagarn).setVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.msgocupacion).setVisibility(View.GONE);
                            findViewById(R.id.btpagarn).setVisibility(View.VISIBLE);
                        }
                    }
                    // The brand spinner is rebuilt from brandNames after every price result.
                    marcaSpinner = findViewById(R.id.Marcane);
                    ArrayAdapter adaptador = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, brandNames);
                    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    marcaSpinner.setAdapter(adaptador);
                    marcaSpinner.setOnItemSelectedListener(new ModeSpinnerListener(MainActivity.this));
                } else if (requestType == 16) {
                    JSONObject myJson = new JSONObject(response);
                    JSONArray myJSONArray = myJson.getJSONArray("nuevares");
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        String resul = jsonObj.getString("resul");
                        String mstxt = jsonObj.getString("mstxt");
                        // On "OK" the toast shows mstxt. An fpago of "EFECTIVO" opens the payment
                        // page for the new number; any other value goes back as from screenState
                        // 5, which reloads the client list.
                        if (resul.equals("OK")) {
                            int reserva = jsonObj.getInt("reserva");
                            double amount = jsonObj.getDouble("amount");
                            String fpago = jsonObj.getString("fpago");
                            Toast.makeText(MainActivity.this, mstxt, Toast.LENGTH_SHORT).show();
                            if (fpago.equals("EFECTIVO")) {
                                // Same form body as in irAredsys, plus nuevas=1.
                                String addr = "nreserva=" + reserva + "&amount=" + amount + "&pruebas=1&nuevas=1";
                                // Get a reference to your WebView
                                WebView myWebView = (WebView) findViewById(R.id.webredsys);
                                // Attach the addJavascriptInterface method
                                myWebView.addJavascriptInterface(new JsExitBridge(MainActivity.this), "Android");
                                // Enable JavaScript
                                WebSettings webSettings = myWebView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setDomStorageEnabled(true);

                                myWebView.setWebChromeClient(new WebChromeClient());
                                myWebView.setWebViewClient(new WebViewClient());

                                String url = serverUrl + "/ceca/pagar_ceca.php";
                                myWebView.loadUrl(url);

                                // POST data
                                myWebView.postUrl(url, addr.getBytes());
                                // screenState 9 and pendingReservation make back reload the new
                                // reservation.
                                screenState = 9;
                                pendingReservation = String.valueOf(reserva);
                                toolbar.setTitle("Pagando NO CERRAR");
                                showPaymentPage();
                            } else {
                                onBackPressed();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, mstxt, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (requestType == 17) {
                    // Both lists restart with a prompt at index 0, paired with TURISMO; nuevov
                    // refuses that index as a choice.
                    modelNames.clear(); // Clear previous data
                    modelTypes.clear(); // Clear previous data

                    modelNames.add("Elegir Modelo");
                    modelTypes.add("TURISMO");
                    JSONObject myJson = new JSONObject(response);
                    JSONArray myJSONArray = myJson.getJSONArray("Modelos");
                    // Reverse order again, so the models appear in the opposite of the server's
                    // order, after the prompt.
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        String tmodelo = jsonObj.getString("tmodelo");
                        String tipo_veh = jsonObj.getString("tipo_veh");
                        modelNames.add(tmodelo);
                        modelTypes.add(tipo_veh);
                    }
                }
                else {
                    // User-data fetch: the driver, vehicle, company and brand lists are all
                    // cleared and rebuilt together so their indexes stay aligned.
                    JSONObject myJson = new JSONObject(response);
                    conductorNames.clear(); // Clear previous data
                    vehiclePlates.clear(); // Clear previous data
                    conductorDetails.clear(); // Clear previous data
                    vehicleDetails.clear(); // Clear previous data
                    companyNames.clear(); // Clear previous data
                    companyDetails.clear(); // Clear previous data
                    brandNames.clear(); // Clear previous data


                    brandNames.add("Elegir marca");
                    hasCompanies = 0;
                    JSONArray myJSONArray = myJson.getJSONArray("Conductore");
                    // Each name and its four details are appended in the same pass, which keeps
                    // name i at details 4i to 4i+3.
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        String Conductor = jsonObj.getString("Conductor");
                        String DNI = jsonObj.getString("DNI");
                        String EMail = jsonObj.getString("EMail");
                        String Tfno = jsonObj.getString("Tfno");
                        String colect = jsonObj.getString("colect");
                        conductorNames.add(Conductor);
                        conductorDetails.add(DNI); // Add DNI
                        conductorDetails.add(EMail); // Add EMail
                        conductorDetails.add(Tfno); // Add Tfno
                        conductorDetails.add(colect); // Add colect
                    }

                    myJSONArray = myJson.getJSONArray("Vehiculos");
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        String Matricula = jsonObj.getString("Matricula");
                        String Marca = jsonObj.getString("Marca");
                        String Modelo = jsonObj.getString("Modelo");
                        String Color = jsonObj.getString("Color");
                        String tipo_veh = jsonObj.getString("tipo_veh");
                        vehiclePlates.add(Matricula);
                        vehicleDetails.add(Marca); // Add Marca
                        vehicleDetails.add(Modelo); // Add Modelo
                        vehicleDetails.add(Color); // Add Color
                        vehicleDetails.add(tipo_veh); // Add tipo_veh
                    }
                    myJSONArray = myJson.getJSONArray("Empresas");
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        String emempr = jsonObj.getString("emempr");
                        String emcif = jsonObj.getString("emcif");
                        String emdire = jsonObj.getString("emdire");
                        String emciud = jsonObj.getString("emciud");
                        String emid = jsonObj.getString("emid");

                        companyNames.add(emempr);
                        companyDetails.add(emcif);
                        companyDetails.add(emdire);
                        companyDetails.add(emciud);
                        companyDetails.add(emid);
                        // Set inside the loop, so it becomes 1 only when at least one company
                        // arrived.
                        hasCompanies = 1;
                    }
                        // PARTICULAR always closes the company list; with no companies it is the
                        // only item.
                        companyNames.add("PARTICULAR");
                        companyDetails.add("PARTICULAR");

                    myJSONArray = myJson.getJSONArray("Marcas");
                    for (int i = myJSONArray.length(); i > 0; i--) {
                        JSONObject jsonObj = myJSONArray.getJSONObject(i - 1);
                        String tmarca = jsonObj.getString("tmarca");
                        brandNames.add(tmarca);
                    }
                    // Starts the price query for the form's defaults at once, subject to
                    // calcprecio's date checks.
                    calcprecio(recyclerView);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void nuevareservaapp(View view) {
        // The new-reservation path writes its messages into statusc.
        statusText = findViewById(R.id.statusc);
        statusText.setText("");
        if (provisionalStatus == 99) {
            Toast toast = Toast.makeText(MainActivity.this, "Tiene una reserva PROVISIONAL, finalicelá antes de hacer nuevas reservas", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 80, 300);
            toast.show();
        } else {
            // Reset before starting; requestType 0 makes NewReservationTask fetch drivers,
            // vehicles and companies.
            pendingReservation = "";
            requestType = 0;
            screenState = 0;
            hideKeyboard(view);
            emailInput = findViewById(R.id.inputemail);
            passwordInput = findViewById(R.id.inputpswd);
            userName = emailInput.getText().toString();
            userPassword = passwordInput.getText().toString();

            // Both credentials must be filled in before the fetch starts.
            if (userName.equals("")) {
                Snackbar snackbar = Snackbar.make(view, "Falta el nombre de usuario", Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            } else if (userPassword.equals("")) {
                Snackbar snackbar = Snackbar.make(view, "Falta la Contraseña", Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            } else {
                new NewReservationTask().execute(new String[0]);
            }
        }
    }

    public void nuevae(View view) {
        TextView ememprn = findViewById(R.id.ememprn);
        EditText ememprne = findViewById(R.id.ememprne);
        String ememprneV = ememprne.getText().toString();
        // Each field is checked in turn, and the first empty or invalid one stops with a toast.
        if (ememprneV.length() == 0) {
            Toast.makeText(MainActivity.this, "Introduzca el nombre de la empresa.", Toast.LENGTH_SHORT).show();
        } else {
            TextView emcifn = findViewById(R.id.emcifn);
            EditText emcifne = findViewById(R.id.emcifne);
            String emcifneV = emcifne.getText().toString();
            if (emcifneV.length() == 0) {
                Toast.makeText(MainActivity.this, "Introduzca el CIF.", Toast.LENGTH_SHORT).show();
            } else {
                // Utils.validateDocument returns "OK" or a message, which is shown as it is.
                String cparam = Utils.validateDocument(emcifneV);
                if (cparam == "OK") {
                    EditText emdirene = findViewById(R.id.emdirene);
                    String emdireneV = emdirene.getText().toString();
                    if (emdireneV.length() == 0) {
                        Toast.makeText(MainActivity.this, "Introduzca la dirección.", Toast.LENGTH_SHORT).show();
                    } else {
                        EditText emcpne = findViewById(R.id.emcpne);
                        String emcpneV = emcpne.getText().toString();
                        if (emcpneV.length() == 0) {
                            Toast.makeText(MainActivity.this, "Introduzca el código postal.", Toast.LENGTH_SHORT).show();
                        } else {
                            EditText emlocane = findViewById(R.id.emlocane);
                            String emlocaneV = emlocane.getText().toString();
                            if (emlocaneV.length() == 0) {
                                Toast.makeText(MainActivity.this, "Introduzca la localidad.", Toast.LENGTH_SHORT).show();
                            } else {
                                    emcifn.setText(emcifneV);
                                    ememprn.setText(ememprneV);
                                    findViewById(R.id.datosene).setVisibility(View.GONE);
                                    TextView emidn = findViewById(R.id.emidn);
                                    // emidn "new" marks a company typed here rather than picked
                                    // from the list. Its other details stay in the datosene
                                    // fields, which the create request reads.
                                    emidn.setText("new");
                                Button recogidane =  findViewById(R.id.Recogidan);
                                recogidane.setText("FAC EMPRESA");
                                findViewById(R.id.datosen).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, cparam, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void nuevoc(View view)
    {
        TextView Conductorn = findViewById(R.id.Conductorn);
        EditText Conductorne = findViewById(R.id.Conductorne);
        String ConductornevV = Conductorne.getText().toString();
        // The name is split on single spaces, so a single word is refused and two or more words
        // pass.
        String[] partes = ConductornevV.split(" ");
        int numeroDeApellidos = partes.length;
        if (ConductornevV.length() == 0) {
            Toast.makeText(MainActivity.this, "Introduzca el Conductor.", Toast.LENGTH_SHORT).show();
        } else {
            if (numeroDeApellidos < 2) {
                Toast.makeText(MainActivity.this, "Introduzca al menos un apellido.", Toast.LENGTH_SHORT).show();
            } else {
                TextView DNIn = findViewById(R.id.DNIn);
                EditText Dnine = findViewById(R.id.Dnine);
                String DnineV = Dnine.getText().toString();
                if (DnineV.length() == 0) {
                    Toast.makeText(MainActivity.this, "Introduzca el DNI.", Toast.LENGTH_SHORT).show();
                } else {
                    String cparam = Utils.validateDocument(DnineV);
                    if (cparam == "OK") {
                        TextView EMailn = findViewById(R.id.EMailn);
                        EditText Emailne = findViewById(R.id.Emailne);
                        String EmailneV = Emailne.getText().toString();
                        if (EmailneV.length() == 0) {
                            Toast.makeText(MainActivity.this, "Introduzca el E-Mail.", Toast.LENGTH_SHORT).show();
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(EmailneV).matches()) {
                            Toast.makeText(MainActivity.this, "Introduzca un E-Mail valido.", Toast.LENGTH_SHORT).show();
                        } else {
                            TextView Tfnon = findViewById(R.id.Tfnon);
                            EditText Tfnone = findViewById(R.id.Tfnone);
                            String tfnoText = Tfnone.getText().toString();
                            // An empty field counts as no phone, and text that is no number as no valid one
                            int tfno;
                            try {
                                tfno = tfnoText.isEmpty() ? 0 : Integer.parseInt(tfnoText);
                            } catch (NumberFormatException e) {
                                tfno = -1;
                            }
                            // After the conversion above, values below 600000000 are refused. A
                            // nine-digit number starting with 6 or higher passes, and text beyond
                            // the int range counts as invalid.
                            if (tfno == 0) {
                                Toast.makeText(MainActivity.this, "Introduzca el Teléfono.", Toast.LENGTH_SHORT).show();
                            } else if (tfno < 600000000) {
                                Toast.makeText(MainActivity.this, "Introduzca un Teléfono valido.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only a fully valid entry fills the driver fields and closes the
                                // form.
                                Tfnon.setText(Tfnone.getText().toString());
                                EMailn.setText(EmailneV);
                                DNIn.setText(DnineV);
                                Conductorn.setText(ConductornevV);
                                findViewById(R.id.datoscne).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(MainActivity.this, cparam, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public void nuevov(View view) {
        TextView Matriculan = findViewById(R.id.Matriculan);
        EditText Matriculane = findViewById(R.id.Matriculane);
        String MatriculaneV = Matriculane.getText().toString();

        if (MatriculaneV.length() == 0) {
            Toast.makeText(MainActivity.this, "Introduzca la Matrícula.", Toast.LENGTH_SHORT).show();
        } else if (MatriculaneV.length() < 6) {
            Toast.makeText(MainActivity.this, "Matrícula al menos 6 caracteres.", Toast.LENGTH_SHORT).show();
        } else {
            // Counts ASCII letters and digits. Three letters need exactly four digits, any other
            // count of one to four letters allows four or five digits, and any other character is
            // refused. "1234ABC" passes, "ABC12345" fails on digits and "12-34ABC" fails on the
            // dash.
            int numLetras = 0;
            int numNumeros = 0;
            for (int i = 0; i < MatriculaneV.length(); i++) {
                char caracter = MatriculaneV.charAt(i);
                // Verificar si el carácter es una letra (mayúscula o minúscula)
                if ((caracter >= 'a' && caracter <= 'z') || (caracter >= 'A' && caracter <= 'Z')) {
                    numLetras++;
                }
                // Verificar si el carácter es un número
                if (caracter >= '0' && caracter <= '9') {
                    numNumeros++;
                }
            }
            if ((numLetras == 0) || (numNumeros == 0)) {
                Toast.makeText(MainActivity.this, "Formato Matrícula incorrecto.", Toast.LENGTH_SHORT).show();
            } else if ((numLetras > 4)) {
                Toast.makeText(MainActivity.this, "Formato Matrícula incorrecto.", Toast.LENGTH_SHORT).show();
            } else if  ((numNumeros < 4) || (numNumeros > 5) || ((numLetras == 3) & (numNumeros != 4))) {
                Toast.makeText(MainActivity.this, "Formato Matrícula incorrecto.", Toast.LENGTH_SHORT).show();
            } else if (numLetras + numNumeros != MatriculaneV.length()) {
                Toast.makeText(MainActivity.this, "Carácter no valido en matrícula.", Toast.LENGTH_SHORT).show();
            } else {
                TextView TipodeParkingn = findViewById(R.id.TipodeParkingn);
                TextView TipodeParkingne = findViewById(R.id.TipodeParkingne);
                String TipodeParkingneV = TipodeParkingne.getText().toString();

                TextView Marcan = findViewById(R.id.Marcan);
                Spinner Marcaspn = findViewById(R.id.Marcane);
                int posicionSeleccionada = Marcaspn.getSelectedItemPosition();
                // Validate the selected item
                if (posicionSeleccionada == 0) {
                    Toast.makeText(MainActivity.this, "Seleccione marca", Toast.LENGTH_SHORT).show();
                } else {
                    String marcaSelected = Marcaspn.getAdapter().getItem(posicionSeleccionada).toString();
                    TextView Modelon = findViewById(R.id.Modelon);
                    Spinner Modelospn = findViewById(R.id.Modelone);
                    int posicionModelo = Modelospn.getSelectedItemPosition();
                    // Validate the selected item
                    if (posicionModelo == 0) {
                        Toast.makeText(MainActivity.this, "Seleccione modelo", Toast.LENGTH_SHORT).show();
                    } else {
                        String modeloSelected = Modelospn.getAdapter().getItem(posicionModelo).toString();

                        TextView Colorn = findViewById(R.id.Colorn);
                        Spinner Colorspn = findViewById(R.id.Colorne);
                        int posicionColor = Colorspn.getSelectedItemPosition();
                        // Validate the selected item
                        if (posicionColor == 0) {
                            Toast.makeText(MainActivity.this, "Seleccione color", Toast.LENGTH_SHORT).show();
                        } else {
                            String colorSelected = Colorspn.getAdapter().getItem(posicionColor).toString();
                            Colorn.setText(colorSelected);
                            Modelon.setText(modeloSelected);
                            Marcan.setText(marcaSelected);
                            // A parking type that reads "null" is shown as TURISMO.
                            if (TipodeParkingneV.equals("null")) {
                                TipodeParkingn.setText("TURISMO");
                            } else {
                                TipodeParkingn.setText(TipodeParkingneV);
                            }
                            Matriculan.setText(MatriculaneV);
                            // The form closes only after the plate and all three spinners pass.
                            findViewById(R.id.datosvne).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    public void volvere(View view) {
        // The volver methods close a data-entry form without copying anything into the reservation
        // fields.
        findViewById(R.id.datosene).setVisibility(View.GONE);
    }

    public void volverc(View view) {
        findViewById(R.id.datoscne).setVisibility(View.GONE);
    }

    public void volverv(View view) {
        findViewById(R.id.datosvne).setVisibility(View.GONE);
    }

    public void calcprecio(View view) {
        hideKeyboard(view);
        EditText fechaInputE = findViewById(R.id.fecEntradan);
        EditText fechaInputS = findViewById(R.id.fecSalidan);
        EditText horaInputE = findViewById(R.id.horaEn);
        EditText horaInputS = findViewById(R.id.horaSn);
        // Checks that entry comes before exit and is not in the past; either failure stops before
        // any request.
        if (fechaInputE != null) {
            if (parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) > parseDateTime(fechaInputS.getText().toString() + " "+horaInputS.getText().toString())){
                Toast.makeText(MainActivity.this, "Fecha de Entrada mayor que Fecha de Salida", Toast.LENGTH_SHORT).show();
                return;
            }
            if (parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) < System.currentTimeMillis()) {
                Toast.makeText(MainActivity.this, "La Fecha de Entrada está en el pasado", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // requestType 15 fetches the price; the loading overlay flips 2.5 s later.
        requestType = 15;
        progressDialog.setMessage("Consultando tarifas ..");
        progressDialog.show();
        toggleLoadingDelayed(2500);
        new NewReservationTask().execute(new String[0]);
    }

    public void crearreserva(View view) {
        hideKeyboard(view);
        EditText fechaInputE = findViewById(R.id.fecEntradan);
        EditText fechaInputS = findViewById(R.id.fecSalidan);
        EditText horaInputE = findViewById(R.id.horaEn);
        EditText horaInputS = findViewById(R.id.horaSn);
        TextView tipoclV = findViewById(R.id.tipocln);
        if (fechaInputE != null) {
            if (parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) > parseDateTime(fechaInputS.getText().toString() + " "+horaInputS.getText().toString())){
                Toast.makeText(MainActivity.this, "Fecha de Entrada mayor que Fecha de Salida", Toast.LENGTH_SHORT).show();
                return;
            }
            if (parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) < System.currentTimeMillis()) {
                Toast.makeText(MainActivity.this, "La Fecha de Entrada está en el pasado", Toast.LENGTH_SHORT).show();
                return;
            }
            // Early entries need six hours notice for client type "0"
            String[] ehored = horaInputE.getText().toString().split(":");
            int horaE = Integer.parseInt(ehored[0]);
            if (horaE < 8) {
                // For tipocl "0", an entry before 08:00 must be at least six hours away, so an
                // entry at 06:00 only four hours from now is refused.
                if ((parseDateTime(fechaInputE.getText().toString() + " "+horaInputE.getText().toString()) < System.currentTimeMillis()+6L * 60L * 60L * 1000L) & (tipoclV.getText().toString().equals("0"))) {
                    Toast.makeText(MainActivity.this, "No se pueden realizar reservas con menos de 6 horas de antelación.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        EditText ocuEV = findViewById(R.id.ocuEn);
        EditText ocuSV = findViewById(R.id.ocuSn);
        EditText NVUELON = findViewById(R.id.NVUELOn);
        // Occupants must be present and not "0", and the return flight number must be non-empty.
        if (ocuEV.getText().toString().isEmpty() || ocuSV.getText().toString().isEmpty()  ) {
            Toast.makeText(MainActivity.this, "El número de Ocupantes es obligatorio" , Toast.LENGTH_SHORT).show();
        } else if (ocuEV.getText().toString().equals("0") || ocuSV.getText().toString().equals("0") ) {
            Toast.makeText(MainActivity.this, "El número de Ocupantes es obligatorio" , Toast.LENGTH_SHORT).show();
        } else  if (NVUELON.getText().toString().isEmpty()) {
            Toast.makeText(MainActivity.this, "Introduzca el número de vuelo de regreso." , Toast.LENGTH_SHORT).show();
        } else {
            // requestType 16 creates the reservation; the loading overlay flips 3.5 s later.
            requestType = 16;
            progressDialog.setMessage("Creando reserva ..");
            progressDialog.show();
            toggleLoadingDelayed(3500);
            new NewReservationTask().execute(new String[0]);
        }
    }

    public void pulsarbexit(View view) {
        // The toast appears first, and the exit dialog still needs confirming.
        Toast.makeText(this, "Saliendo de la Aplicación", Toast.LENGTH_SHORT).show();
        showExitDialog();
    }

    public void pulsarbtcliente(View view) {
        // Swaps the start buttons for the client login form and prefills the stored credentials.
        findViewById(R.id.btcliente).setVisibility(View.INVISIBLE);
        findViewById(R.id.btreserva).setVisibility(View.INVISIBLE);
        findViewById(R.id.btexit).setVisibility(View.INVISIBLE);
        findViewById(R.id.lcm).setVisibility(View.INVISIBLE);
        findViewById(R.id.fab).setVisibility(View.INVISIBLE);
        findViewById(R.id.inputemail).setVisibility(View.VISIBLE);
        findViewById(R.id.inputpswd).setVisibility(View.VISIBLE);
        findViewById(R.id.botonescliente).setVisibility(View.VISIBLE);
        findViewById(R.id.nrrecordarc).setVisibility(View.VISIBLE);
        findViewById(R.id.statusc).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.inputemail)).setText(getPreference(this, "username"));
        ((EditText) findViewById(R.id.inputpswd)).setText(getPreference(this, "password"));
    }

    public void pulsarbtreserva(View view) {
        // Swaps the start buttons for the reservation lookup form, prefilled with the stored
        // number.
        findViewById(R.id.btcliente).setVisibility(View.INVISIBLE);
        findViewById(R.id.btreserva).setVisibility(View.INVISIBLE);
        findViewById(R.id.lcm).setVisibility(View.INVISIBLE);
        findViewById(R.id.fab).setVisibility(View.INVISIBLE);
        findViewById(R.id.btexit).setVisibility(View.INVISIBLE);
        findViewById(R.id.inputreserva).setVisibility(View.VISIBLE);
        findViewById(R.id.inputdni).setVisibility(View.VISIBLE);
        findViewById(R.id.botonesreserva).setVisibility(View.VISIBLE);
        findViewById(R.id.nrrecordar).setVisibility(View.VISIBLE);
        findViewById(R.id.status).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.inputreserva)).setText(getPreference(this, "numreserva"));
    }

    public void pulsarvolver(View view) {
        // Hides both login forms and clears every input.
        hideKeyboard(view);
        findViewById(R.id.inputemail).setVisibility(View.INVISIBLE);
        findViewById(R.id.inputpswd).setVisibility(View.INVISIBLE);
        findViewById(R.id.inputdni).setVisibility(View.INVISIBLE);
        findViewById(R.id.inputreserva).setVisibility(View.INVISIBLE);
        findViewById(R.id.botonescliente).setVisibility(View.INVISIBLE);
        findViewById(R.id.botonesreserva).setVisibility(View.INVISIBLE);
        findViewById(R.id.nrrecordarc).setVisibility(View.INVISIBLE);
        findViewById(R.id.nrrecordar).setVisibility(View.INVISIBLE);
        findViewById(R.id.statusc).setVisibility(View.INVISIBLE);
        findViewById(R.id.lcm).setVisibility(View.VISIBLE);
        // The overlay is shown now, and the toggle 300 ms later hides it again and shows the start
        // buttons.
        findViewById(R.id.carga).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.inputemail)).setText("");
        EditText inputpswd = findViewById(R.id.inputpswd);
        EditText inputdni = findViewById(R.id.inputdni);
        EditText inputreserva = findViewById(R.id.inputreserva);
        inputpswd.setText("");
        inputdni.setText("");
        inputreserva.setText("");
        // Both status texts are cleared, and statusText ends up pointing at statusc.
        statusText = findViewById(R.id.status);
        statusText.setText("");
        statusText = findViewById(R.id.statusc);
        statusText.setText("");
        toggleLoadingDelayed(300);
    }
}

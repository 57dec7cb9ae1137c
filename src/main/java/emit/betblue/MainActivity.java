/*
 * Hosts the bottom-navigation screens and gates the app on a remote-config-driven update check and
 * on a paid license. onCreate, onResume and onRestart each set Firebase Remote Config defaults,
 * start a fetch, and then run ForceUpdateChecker with this activity as the listener whose
 * onUpdateNeeded shows the update dialog. The license path runs licenseStepOne, which reads and
 * validates the card, then licenseStepTwo, which charges it through Paystack; the two steps share
 * the card and amount through fields. A successful charge stores an expiry date derived from the
 * remote "today" value, and isExpired compares that same remote value against the stored date.
 */
package emit.betblue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * These seed the remote config defaults, so until a fetched value is activated, the update
     * check sees this store link and this version.
     */
    public String url = "https://play.google.com/store/apps/details?id=emit.betblue";
    public String version = "1.0.2";

    /**
     * licenseStepOne fills card and amountToUse, and licenseStepTwo reads them to build the
     * charge. Step two is therefore only meaningful after step one has succeeded.
     */
    public String cardNumber, cardExpiry, cardCvv;

    public EditText cardNumberHolder, cardExpiryHolder, cardCvvHolder, amountHolder;

    public int amountToUse;

    public int cardExpiryMonth, cardExpiryYear;

    public Card card;

    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Each menu ID is treated as a top level destination.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        getSupportActionBar().hide();

        // Paystack must be initialized here, before licenseStepTwo calls chargeCard.
        PaystackSdk.initialize(MainActivity.this);

        // Defaults are registered before the fetch so that keys have values even if no fetch ever
        // succeeds. A fetch with a 60-second cache expiration only takes effect once activate runs
        // on success, and a failed fetch leaves the previously active values in place. The update
        // check below starts immediately rather than waiting for this fetch.
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put("force_update_required", false);
        firebaseDefaultMap.put("force_update_current_version", version);
        firebaseDefaultMap.put("force_update_store_url", url);
        firebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
        firebaseRemoteConfig.fetch(60)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                        }
                    }
                });
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    @Override
    protected void onResume(){

        // onResume also follows onCreate, so a fresh launch runs this setup and the update check
        // twice. This is why onUpdateNeeded ignores calls while its dialog is already showing.
        super.onResume();

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put("force_update_required", false);
        firebaseDefaultMap.put("force_update_current_version", version);
        firebaseDefaultMap.put("force_update_store_url", url);
        firebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
        firebaseRemoteConfig.fetch(60)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                        }
                    }
                });
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

    }

    @Override
    protected void onRestart() {

        // onRestart runs before onResume when the stopped activity returns, so a return triggers
        // the check both here and again in onResume.
        super.onRestart();

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put("force_update_required", false);
        firebaseDefaultMap.put("force_update_current_version", version);
        firebaseDefaultMap.put("force_update_store_url", url);
        firebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
        firebaseRemoteConfig.fetch(60)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                        }
                    }
                });
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // The early return keeps repeated checks from stacking dialogs. The dialog is not
        // cancelable, so the user must choose Update, which opens updateUrl, or "No, thanks",
        // which finishes the activity.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        updateDialog = new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue.")
                .setCancelable(false)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        updateDialog.show();
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // The view intent is started in its own task, which opens the store link outside this
        // activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Click handler for the license form. Nothing proceeds unless all three fields are non-empty.
     * The expiry text must contain a '/' with numbers on both sides; for example "12/25" gives
     * month 12 and year 25. Only a card that the Paystack Card model reports as valid reaches
     * licenseStepTwo.
     */
    public void licenseStepOne(View view){

        makeToast("Verifying Credit Card...");

        cardNumberHolder = (EditText) findViewById(R.id.card_number);
        cardNumber = cardNumberHolder.getText().toString();

        cardExpiryHolder = (EditText) findViewById(R.id.card_expiry);
        cardExpiry = cardExpiryHolder.getText().toString();

        cardCvvHolder = (EditText) findViewById(R.id.card_cvv);
        cardCvv = cardCvvHolder.getText().toString();

        if(cardNumber.isEmpty() || cardExpiry.isEmpty() || cardCvv.isEmpty()){
            makeToast("Empty entry is not allowed");
        }

        else {

            amountToUse = Integer.valueOf("21000");

            cardExpiryMonth = Integer.valueOf(cardExpiry.split("/")[0]);
            cardExpiryYear = Integer.valueOf(cardExpiry.split("/")[1]);

            card = new Card(cardNumber, cardExpiryMonth, cardExpiryYear, cardCvv);

            makeToast("Verifying Credit Card...");

            if (card.isValid()) {

                licenseStepTwo();

            } else {
                makeToast("Invalid Card");
            }

        }

    }

    public void licenseStepTwo(){

        makeToast("Sending Payment...");

        // Ten random digits from randomString become the transaction reference.
        String randomRef = randomString(10);

        Charge charge = new Charge();
        charge.setCard(card);
        charge.setAmount(amountToUse);
        charge.setCurrency("NGN");
        charge.setEmail("license@vendor.example");
        charge.setReference(randomRef);

        PaystackSdk.chargeCard(MainActivity.this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {

                // The expiry string is saved under key "expiry" in the "expiry" preferences.
                // commit writes synchronously, so isExpired sees the new value straight away.
                SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("expiry", Context.MODE_PRIVATE).edit();
                editor.putString("expiry", getExpiryDateandTime());
                editor.commit();

                makeToast("Purchase Successful");
            }

            @Override
            public void beforeValidate(Transaction transaction) {
                makeToast("Validating Credit Card Ownership");
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                makeToast(error.getMessage());
            }

        });

    }

    /**
     * Builds a string of the requested length by picking each character from ALLOWED_CHARACTERS
     * with java.util.Random. A size of 0 returns an empty string.
     */
    public String randomString(int sizeOfRandomString) {

        Random r = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);

        for(int i=0;i<sizeOfRandomString;i++)
            sb.append(ALLOWED_CHARACTERS.charAt(r.nextInt(ALLOWED_CHARACTERS.length())));

        return sb.toString();

    }

    final static private String ALLOWED_CHARACTERS ="0123456789";

    /**
     * Returns the remote "today" value plus 30 days, in yyyy-MM-dd form. If parsing fails, myDate
     * keeps the device's current time, so the expiry is counted from now. Calendar.add rolls over
     * month and year boundaries; for example, day 20 of a 31-day month becomes day 19 of the next
     * month.
     */
    public String getExpiryDateandTime(){

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date myDate = new Date();

        String dateRequest;

        if(firebaseRemoteConfig.getString("today") != null) {
            dateRequest = firebaseRemoteConfig.getString("today");
        }

        else {
            dateRequest = "2018-01-01";
        }

        try {
            myDate = sdf.parse(dateRequest);

        } catch (ParseException e) {

        }

        Calendar c = Calendar.getInstance();
        c.setTime(myDate);
        c.add(Calendar.DATE, 30);

        String newDate = sdf.format(c.getTime());

        return newDate;

    }

    /**
     * The license counts as expired when no expiry is stored, or when the remote "today" is later
     * than the stored date. Both values are zero-padded yyyy-MM-dd strings, so comparing them as
     * strings matches date order. An equal date is not expired, which keeps the expiry day itself
     * valid. If the remote value fails to parse, the device's current date is used instead.
     */
    public boolean isExpired(){

        String expiry = getSharedPreferences("expiry", Context.MODE_PRIVATE).getString("expiry", "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date today = new Date();

        try {
            today = sdf.parse(FirebaseRemoteConfig.getInstance().getString("today"));

        } catch (ParseException e) {

        }

        return expiry.isEmpty() || sdf.format(today).compareTo(expiry) > 0;

    }

    /**
     * Uses the application context and the long duration so the message does not depend on the
     * activity's own context.
     */
    public void makeToast(String text){
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

}

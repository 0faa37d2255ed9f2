/*
 * Starts external activities to text, call or message a phone number. sendSms and placeCall do
 * nothing for a null or empty number, and both add FLAG_ACTIVITY_NEW_TASK so they can start from a
 * context that is not an activity. placeCall checks the CALL_PHONE permission before dialling and
 * puts the requested SIM slot under many extra keys. callViber and messageWhatsapp first confirm
 * through PackageUtils that the target app is enabled and show a toast when it is not.
 */
package ua.telratro.calls.intent;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import ua.telratro.calls.R;
import ua.telratro.calls.helpers.PackageUtils;

public class CallLauncher {

    /**
     * Each key receives the same slot number, so any dialer reading one of them sees it; a dialer
     * that reads none ignores the slot.
     */
    private static final String[] SLOT_EXTRA_KEYS = {
        "extra_asus_dial_use_dualsim",
        "com.android.phone.extra.slot",
        "slot",
        "simslot",
        "sim_slot",
        "subscription",
        "Subscription",
        "phone",
        "com.android.phone.DialingMode",
        "simSlot",
        "slot_id",
        "simId",
        "simnum",
        "phone_type",
        "slotId",
        "slotIdx"
    };

    /**
     * Opens an SMS composer for phone via an smsto: URI with an empty body; an
     * ActivityNotFoundException is not caught here.
     */
    public static void sendSms(Context context, String phone) {
        Intent smsIntent;
        String smsUri;
        if (phone != null && !phone.isEmpty()) {
            smsUri = "smsto:" + phone;
            smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri));
            smsIntent.putExtra("sms_body", "");
            smsIntent.putExtra("compose_mode", true);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            context.startActivity(smsIntent);
        }
    }

    /**
     * Dials phoneNumber directly with ACTION_CALL and copies simSlot into every key of
     * SLOT_EXTRA_KEYS.
     */
    public static void placeCall(Context context, String phoneNumber, int simSlot) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            try {
                Intent callIntent =
                        new Intent(Intent.ACTION_CALL)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));

                callIntent.putExtra("com.android.phone.force.slot", true);
                callIntent.putExtra("Cdma_Supp", true);

                // Vendor-specific extras selecting the SIM slot
                for (String extra : SLOT_EXTRA_KEYS) {
                    callIntent.putExtra(extra, simSlot);
                }

                // Without the CALL_PHONE grant the call is not attempted and a warning toast
                // appears instead.
                if (hasCallPermission(context)) {
                    context.startActivity(callIntent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.warning_permission),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (ActivityNotFoundException e) {
                // With no activity able to handle ACTION_CALL, this only logs and the user sees
                // nothing.
                Log.i("activityException: ", "Call failed");
            }
        }
    }

    /**
     * True only when CALL_PHONE is currently granted to this app.
     */
    public static boolean hasCallPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens Viber's WelcomeActivity with a tel: URI; a disabled or missing Viber shows a toast
     * whatever the number.
     */
    public static void callViber(Context context, String phoneNumber) {
        if (PackageUtils.isAppEnabled("com.viber.voip", context.getPackageManager())) {
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                try {
                    // Uri.encode percent-escapes characters such as '+' and spaces before building
                    // the URI.
                    Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i("activityException: ", "Call failed");
                }
            }
        } else {
            Toast.makeText(context, "Viber is not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a WhatsApp chat through an ACTION_SENDTO intent restricted to the WhatsApp package,
     * prefilled with a short greeting.
     */
    public static void messageWhatsapp(Context context, String number) {
        if (PackageUtils.isAppEnabled("com.whatsapp", context.getPackageManager())) {
            if (number != null && !number.isEmpty()) {
                try {
                    String toNumber = number + "@s.whatsapp.net";
                    Uri uri = Uri.parse("smsto:" + toNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "Hi:)");
                    intent.setPackage("com.whatsapp");
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any failure, not just a missing activity, is shown to the user as a toast
                    // with the exception text.
                    Toast.makeText(context, "Error\n" + e.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            Toast.makeText(context, "WhatsApp is not Installed", Toast.LENGTH_SHORT).show();
        }
    }
}

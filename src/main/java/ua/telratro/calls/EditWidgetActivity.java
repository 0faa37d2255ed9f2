/*
 * Abstract activity that edits the contacts shown by a home-screen widget. It lists device
 * contacts with a search filter, lets the user pick a contact and one of its numbers, and stores
 * that contact in a numbered group of ContactsDatabase, keyed by the widget type name. onCreate
 * binds the views, runs the subclass hooks initData and initViews, and builds the group bars. It
 * then restores the call type and SIM choice for the current group and asks for CALL_PHONE and
 * then READ_CONTACTS. Only after that does loadContacts set contDB and both list adapters. The
 * current group, call type, SIM, background colour and group count are kept in fields and saved to
 * the "MyPref" preferences, and several actions also request an interstitial ad that shows itself
 * when it loads.
 */
package ua.telratro.calls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import ua.telratro.calls.callbacks.ButtonClickListener;
import ua.telratro.calls.callbacks.GroupChangeListener;
import ua.telratro.calls.callbacks.GroupClickListener;
import ua.telratro.calls.callbacks.GroupController;
import ua.telratro.calls.callbacks.GroupStyler;
import ua.telratro.calls.callbacks.Refresher;
import ua.telratro.calls.color.ColorPickerDialog;
import ua.telratro.calls.color.ColorPickerListener;
import ua.telratro.calls.dialogs.AddGroupDialog;
import ua.telratro.calls.dialogs.HideGroupDialog;
import ua.telratro.calls.dialogs.PromptDialog;
import ua.telratro.calls.helpers.ButtonGroupBar;
import ua.telratro.calls.helpers.ContactCursorAdapter;
import ua.telratro.calls.helpers.TextGroupBar;
import ua.telratro.calls.helpers.WidgetUtils;

public abstract class EditWidgetActivity extends Activity implements GroupChangeListener, ButtonClickListener, GroupClickListener, Refresher {

    /**
     * App widget id read from the launching intent in onCreate; it stays 0 when the intent has no
     * extras. saveAndFinish returns it with the result.
     */
    private int widgetId = 0;
    /**
     * Holds the picked contact's id as text. addDataBD inserts nothing while this text is
     * "text_id" (ignoring case), and loadContactDetails replaces it with the real id.
     */
    private TextView textId;
    /**
     * Shows the picked contact's display name; addDataBD stores this text as the entry's name.
     */
    private TextView textInfo;
    /**
     * Circular avatar of the picked contact, or the default "peoples" picture when the contact has
     * no photo.
     */
    private ImageView imageForFoto;
    private ImageView imageButton;
    private EditText editSearch;
    /**
     * Lists the picked contact's phone numbers; the selected one is what addDataBD stores.
     */
    private Spinner spinnerFone;
    /**
     * The four call-type icons and the close icon get fixed background drawables in onCreate and
     * are not changed afterwards.
     */
    private LinearLayout imagePhone;
    private LinearLayout imageSms;
    private LinearLayout imageWhatsApp;
    private LinearLayout imageViber;
    private LinearLayout imageHide;
    /**
     * SIM choice tiles. They get click listeners only on dual-SIM devices, and simNumber
     * highlights one of them.
     */
    private LinearLayout layoutSim1;
    private LinearLayout layoutSim2;
    private LinearLayout bannerAdsContainer;
    private LinearLayout topName;
    private LinearLayout topTap;
    private LinearLayout topIconPanel;
    /**
     * Height is switched between wrap-content (shown) and zero (collapsed) by showSim and
     * loadSimPref.
     */
    private LinearLayout layoutForSims;
    /**
     * Expanded to fill its parent after a contact is clicked, and collapsed to zero height by
     * EditSearch.
     */
    private LinearLayout layoutBottom;
    /**
     * Container of the group titles; TextGroupBar sets its child weights to mark the selected
     * group.
     */
    private LinearLayout topNameGlobal;
    private LinearLayout layoutColorImage;
    private LinearLayout layoutColorInfo;
    private LinearLayout layoutForButton;
    /**
     * Same view as topTap (both come from R.id.top_tap); this reference is used only to paint the
     * background colour.
     */
    private LinearLayout topTapBkg;
    private LinearLayout layoutWhatsApp;
    private LinearLayout layoutSms;
    private LinearLayout layoutPhone;
    private LinearLayout layoutViber;
    /**
     * Visible when the last group is selected and its index is above 1, or right after a group is
     * added; a click opens the group hiding dialog.
     */
    private LinearLayout layoutFill;

    /**
     * Device contacts that have a phone number. A new cursor replaces it on every search
     * keystroke, and the item click reads name and id from it.
     */
    private Cursor cursor;
    private ListView listContact;
    private SimpleCursorAdapter adapter;

    /**
     * Stored entries for this widget type and the current group; refreshGroupCursor re-queries it
     * after each change.
     */
    private Cursor cursorGroup;
    private ListView listDataDB;
    private SimpleCursorAdapter adapterGroup;

    /**
     * Button bar inside topTap with one button per group; it reports clicks back through
     * onGroupClicked.
     */
    private GroupController groupController;
    private GroupStyler controllerSelectGroup;

    private String selectedEntryId;
    /**
     * One-based number of the current group, 1 by default. The "group" intent extra overrides it,
     * and onGroupClicked sets it from highlightGroup. As a string it is the group key in database
     * queries.
     */
    private int idGroupInt = 1;

    //для хранения массива байт фотографии
    private byte[] mediaBytes;

    /**
     * Assigned only in loadContacts, so it is available once contacts permission has been granted
     * and the lists have loaded.
     */
    private ContactsDatabase contDB;
    /**
     * Chooses between the GroupCountSmall/BKG2X3 and GroupCountBig/BKG2X3BIG preference keys, and
     * through WidgetUtils.widgetTypeName it is part of every per-group key and database query.
     */
    private Class<?> widgetClass;

    //реклама
    private InterstitialAd interstitialAd;
    /**
     * Its listener calls show() as soon as an ad loads, so each loadAd call here ends in a
     * displayed interstitial once one arrives.
     */
    private AdView adView;

    /**
     * Preferences file opened in onCreate from the application context under prefName. It holds
     * call type, SIM, colour and intro flags.
     */
    private SharedPreferences myPref;
    private SharedPreferences.Editor editor;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                saveChosenPhoto(data);
            } else if (requestCode == 1001) {
                saveCameraPhoto(data);
            }
        }
    }

    /**
     * The gallery result is written to the stored entry whose row id is in selectedEntryId.
     * Settings are saved and the activity closed, then widgetClass is started again with the
     * current group so it reopens on the same group. A picture that cannot be read changes nothing.
     */
    private void saveChosenPhoto(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                        data.getData());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return;
        }

        // Gallery images can have any size, so they are cut to a centred square and shrunk before
        // being written to the entry.
        byte[] mediaBytesOut = toSquareBytes(bitmap);

        contDB.updatePhoto(Long.parseLong(selectedEntryId), mediaBytesOut);

        saveAndFinish(widgetClass);
        finish();
        Intent intent2 = new Intent(getBaseContext(),
                widgetClass);

        // set group to widget
        intent2.putExtra("group", idGroupInt);
        startActivity(intent2);

        // Requested after the relaunch, so the interstitial appears over the reopened editor.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /*
        обрезает картинку к квадрату, сжимает и возвращает байты
    */
    private byte[] toSquareBytes(Bitmap bitmap) {
        //обрезаем изображение к квадрату


        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = null;

        // Crops the centred square on the longer side. For example, 400x300 gives an x offset of
        // (400-300)/2 = 50 and takes 300x300 from there; 300x400 gives a y offset of 50 instead.
        if (width > height) {
            output = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
        } else {
            output = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
        }

        // сжимаем фотку
        Bitmap inTemp = Bitmap.createScaledBitmap(output, 100, 100,
                false);
        // The square is first scaled to 100x100 without filtering; WidgetUtils.toJpegBytes then
        // encodes it.
        return WidgetUtils.toJpegBytes(inTemp);
    }

    /**
     * The camera returns its bitmap in the "data" extra, and it is squared and stored the same way
     * as a gallery pick. Unlike that path, this one does not save settings or relaunch the editor.
     * selectedEntryId must already hold the row chosen in the stored list.
     */
    private void saveCameraPhoto(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap bitmap = (Bitmap) extras.get("data");

        byte[] mediaBytesOut = toSquareBytes(bitmap);

        contDB.updatePhoto(Long.parseLong(selectedEntryId), mediaBytesOut);

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * direction 0 turns the stored photo clockwise, any other value counter-clockwise. With no
     * stored photo only a warning is shown and nothing is saved; otherwise the result is
     * re-encoded as JPEG, then saved and reopened like a gallery pick.
     */
    private void rotatePhoto(int direction) {
        byte[] image = contDB.getPhoto(selectedEntryId);

        if (image != null) {
            // Decodes the stored bytes back into a bitmap. A 90° turn swaps the sides, so a 100x80
            // image becomes 80x100.
            Bitmap bitmapOrg = BitmapFactory.decodeByteArray(image, 0, image.length);
            int width = bitmapOrg.getWidth();
            int height = bitmapOrg.getHeight();


            // Positive angles in Android's Matrix turn clockwise on screen, so 90 and -90 give the
            // two directions offered in pickPhotoSource.
            Matrix matrix = new Matrix();
            if (direction == 0) {
                matrix.postRotate(90); // по часовой
            } else {
                matrix.postRotate(-90); // против часовой
            }


            // create a new bitmap from the original using the matrix to transform the result
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
            // The rotated bitmap is encoded again and overwrites the stored photo of the same row.
            byte[] mediaBytesOut = WidgetUtils.toJpegBytes(rotatedBitmap);
            contDB.updatePhoto(Long.parseLong(selectedEntryId), mediaBytesOut);
            saveAndFinish(widgetClass);
            finish();
            Intent intent3 = new Intent(getBaseContext(),
                    widgetClass);

            // set group to widget
            intent3.putExtra("group", idGroupInt);
            startActivity(intent3);

            interstitialAd.loadAd(new AdRequest.Builder().build());

        } else {
            Resources res = getResources();
            Toast.makeText(EditWidgetActivity.this, res.getString(R.string.warning_photo_empty), Toast.LENGTH_SHORT).show();
        }
    }

    //установка фона выбранного типа связи
    private void changeBackground(int i) {
        // Records the call type chosen by tile: 0 phone, 1 SMS, 2 WhatsApp, 3 Viber, as wired in
        // onCreate. saveFonesPref later saves it for the current group.
        callType = i;

        // All four tiles are reset first so that only the tile for 0–3 ends up pressed; any other
        // value leaves none pressed.
        layoutPhone.setBackground(getResources().getDrawable(R.drawable.bkg_not_press));
        layoutSms.setBackground(getResources().getDrawable(R.drawable.bkg_not_press));
        layoutWhatsApp.setBackground(getResources().getDrawable(R.drawable.bkg_not_press));
        layoutViber.setBackground(getResources().getDrawable(R.drawable.bkg_not_press));

        switch (i) {
            case 0:
                layoutPhone.setBackground(getResources().getDrawable(R.drawable.bkg_press));

                break;
            case 1:
                layoutSms.setBackground(getResources().getDrawable(R.drawable.bkg_press));

                break;
            case 2:
                layoutWhatsApp.setBackground(getResources().getDrawable(R.drawable.bkg_press));


                break;
            case 3:
                layoutViber.setBackground(getResources().getDrawable(R.drawable.bkg_press));

                break;
        }

        // SIM labels matter only on dual-SIM devices; showSim shows the SIM panel for the phone
        // type and collapses it for the others.
        if (dualSim) {
            showSim(callType);
        }

    }


    /**
     * Создание адаптера списка
     **/
    private void loadContacts() {
        // Contacts that have at least one number, sorted by display name ignoring case.
        cursor = queryContact();

        // The activity now manages the cursor's lifecycle. Every later cursor swap stops managing
        // the old cursor and starts managing the new one.
        startManagingCursor(cursor);

        String[] fields = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        int[] views = new int[]{R.id.text_telefon};

        adapter = new SimpleCursorAdapter(this,
                R.layout.item, cursor, fields, views);

        listContact = findViewById(R.id.listView1);
        listContact.setAdapter(adapter);
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int i, int j, int k) {
                // Each text change runs searchContacts again with the full field text.
                // changeCursor swaps in the new cursor and closes the old one.
                stopManagingCursor(cursor);
                cursor = searchContacts(editSearch.getText().toString());
                adapter.changeCursor(cursor);
                startManagingCursor(cursor);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        listContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the bottom detail panel and hides the keyboard so the picked contact's
                // name, photo and numbers can be seen.
                layoutBottom.setLayoutParams(layoutParamsShow);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                // отобразим в инфо строке фамилию в списке к-тов
                textInfo.setText(cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                // и аватар в кружок
                Drawable d = getResources().getDrawable(R.drawable.peoples);

                // Besides returning the stream, openContactPhoto stores the raw photo bytes in
                // mediaBytes for addDataBD.
                InputStream photoStream = openContactPhoto(Long.parseLong(cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts._ID)))
                );

                Bitmap originalBitmap = BitmapFactory.decodeStream(photoStream);
                Bitmap circleBitmap = null;

                // Without a contact photo the default drawable stays. Either way the bitmap goes
                // through WidgetUtils.toCircle before display.
                if (originalBitmap != null) {
                    d = new BitmapDrawable(originalBitmap);
                }

                Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
                circleBitmap = WidgetUtils.toCircle(bitmapOrg, 360);
                imageForFoto.setImageBitmap(circleBitmap);

                // Fills textId and the number spinner; after this, the add button's addDataBD can
                // store the contact.
                loadContactDetails(Long.parseLong(cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID))));
            }
        });

        contDB = ContactsDatabase.getInstance(this);

        stopManagingCursor(cursorGroup);
        // Entries are selected by widget type name and the group as a string, for example group 2
        // as "2".
        cursorGroup = contDB.queryByGroup(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt);
        startManagingCursor(cursorGroup);
        // Количество элементов группы для показа диалога
        contactCount = cursorGroup.getCount();

        String[] from = new String[]{"name", "fone", "_id"};
        int[] to = new int[]{R.id.txt_name, R.id.txt_telefon};
        adapterGroup = new ContactCursorAdapter(this,
                R.layout.item_2, cursorGroup, from, to);

        listDataDB = findViewById(R.id.listView2);
        listDataDB.setAdapter(adapterGroup);

        listDataDB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // l is the row id of the clicked stored entry. selectedEntryId keeps it as a string
                // for the photo, move and delete actions, and stays null until some row is clicked.
                selectedEntryId = l + "";
                showContactMenu();
            }
        });

        // Runs last, so the intro check sees the group size that was just loaded.
        showIntroIfNeeded();
    }//loadContacts


    private void showIntroIfNeeded() {
        // The default is true, so the prompt appears whenever the current group is empty, until
        // false is stored under shownPrefKey.
        boolean showDialog = myPref.getBoolean(shownPrefKey, true);
        if (showDialog && contactCount == 0) {
            new PromptDialog().show(this, dualSim);
        }
    }


    private void requestStoragePermission() {
        // Runtime permissions exist from API 23. Code 123 is answered in
        // onRequestPermissionsResult, which opens pickPhotoSource when permission is granted. On
        // older versions the menu opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            } else {
                pickPhotoSource();
            }
        } else {
            pickPhotoSource();
        }
    }

    /**
     * Запрос к контактам
     */
    private Cursor queryContact() {
        // The HAS_PHONE_NUMBER = '1' filter drops contacts that have no number to call or text.
        return getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'", null,
                "display_name COLLATE NOCASE ASC");
    }

    private void openSelectGroupDialog() {
        // This activity is passed as the listener, along with the index of the last group, which
        // is groupCount - 1; with 4 groups the dialog receives 3.
        new HideGroupDialog().show(this, this, groupCount - 1);
    }



    /**
     * Takes a View so it can act as a layout onClick handler. Clearing the text fires
     * onTextChanged, which re-queries with "%%" and lists all contacts again.
     */
    public void EditSearch(View v) {
        layoutBottom.setLayoutParams(layoutParamsHide);
        editSearch.setText("");
    }

    public void SelectColor(View v) {
        // Starts from black. The chosen colour paints the seven panels right away, but it is saved
        // only by saveAndFinish under BKG2X3 or BKG2X3BIG.
        new ColorPickerDialog(this, Color.BLACK, new ColorPickerListener() {
            @Override
            public void onColorSelected(ColorPickerDialog dialog, int color) {
                bkgMain = color;
                layoutColorImage.setBackgroundColor(bkgMain);
                layoutColorInfo.setBackgroundColor(bkgMain);
                layoutForButton.setBackgroundColor(bkgMain);
                topTapBkg.setBackgroundColor(bkgMain);
                topIconPanel.setBackgroundColor(bkgMain);
                layoutForSims.setBackgroundColor(bkgMain);
                topName.setBackgroundColor(bkgMain);


                interstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }


    /**
     * ARGB background colour of the editor panels. loadWidgetSettings loads it with a default of
     * 0xFFCDCCC7.
     */
    private int bkgMain;

    /**
     * Поиск контактов по строке
     **/
    public Cursor searchContacts(String str) {
        // The typed text is passed as a bound selection argument rather than joined into the SQL.
        // The surrounding % signs match it anywhere in the name, so "an" matches both "Anna" and
        // "Ivan".
        String select = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'" + " AND " +
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        return getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, select, new String[]{"%" + str + "%"}, "display_name COLLATE NOCASE ASC");
    }

    //получаем фотографию
    public InputStream openContactPhoto(long contactId) {

        // Reset first so that a contact without a photo does not keep the bytes of the previously
        // clicked contact.
        mediaBytes = null;

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Builds the contact's photo sub-path under its content URI; the query asks only for the
        // PHOTO blob column.
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if (cursor == null) {
            return null;
        }

        // The returned stream reads from the byte array already fetched, so closing the cursor in
        // finally does not affect it. Null means there is no row or the blob is empty.
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    mediaBytes = data;
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Subclass hook called in onCreate right after initData and before the group bars are built.
     */
    public abstract void initViews();

    /**
     * Слушаем при нажатии на кнопки... Добавление групп
     **/
    @Override
    public void onGroupClicked(int group_id) {

        // Indices below groupCount select an existing group; any higher index opens
        // AddGroupDialog. For example, with groupCount 3, indices 0–2 select and 3 offers to add a
        // group.
        if (group_id < groupCount) {
            SharedPreferences settings = getSharedPreferences(prefName, MODE_PRIVATE);
            // Saves the call type under the old group's key before idGroupInt changes on the next
            // line; the new group's value is then loaded by loadFonesPref.
            saveFonesPref();

            idGroupInt = groupController.highlightGroup(group_id, settings);

            refreshGroupCursor();
            controllerSelectGroup.setChildWeights(idGroupInt, topNameGlobal);
            loadFonesPref();
            loadSimPref();
            // The group tile is shown only for the last group when its index is above 1. With 4
            // groups, index 3 shows it; with 2 groups, index 1 does not.
            if (group_id == groupCount - 1 && group_id > 1) {
                layoutFill.setVisibility(View.VISIBLE);

            } else {
                layoutFill.setVisibility(View.INVISIBLE);
            }

        } else {
            new AddGroupDialog().show(this, this, group_id);
        }
    }

    /**
     * The per-group preference keys and database queries in this class use widgetClass through
     * WidgetUtils.widgetTypeName.
     */
    public void setWidgetClass(Class<?> cls) {
        widgetClass = cls;
    }

    /**
     * Only the two preference classes are recognised; for any other class, groupCount and bkgMain
     * keep their current values. Each call also resets that widget's stored current group to "1".
     */
    protected void loadWidgetSettings(Class<?> cls, int defaultGroupCount) {
        SharedPreferences prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (cls == WidgetPreferences2x3.class) {
            groupCount = prefs.getInt("GroupCountSmall", defaultGroupCount);
            bkgMain = prefs.getInt("BKG2X3", 0xFFCDCCC7); 	// фоновый цвет
            editor.putString("CurGroup2x3", "1");			// текущая группа
            editor.commit();
        }

        if (cls == WidgetPreferences2x3big.class) {
            groupCount = prefs.getInt("GroupCountBig", defaultGroupCount);
            bkgMain = prefs.getInt("BKG2X3BIG", 0xFFCDCCC7);
            editor.putString("CurGroup2x3BIG", "1");
            editor.commit();
        }

        // Paints the same seven panels that SelectColor changes.
        layoutColorImage.setBackgroundColor(bkgMain);
        layoutColorInfo.setBackgroundColor(bkgMain);
        layoutForButton.setBackgroundColor(bkgMain);
        topTapBkg.setBackgroundColor(bkgMain);
        topIconPanel.setBackgroundColor(bkgMain);
        layoutForSims.setBackgroundColor(bkgMain);
        topName.setBackgroundColor(bkgMain);
    }

    public void addDataBD(View view) {
        String id_s = "" + textId.getText();
        if (!id_s.equalsIgnoreCase("text_id")) {
            String name = textInfo.getText() + "";
            // For a contact without numbers this is the single empty entry put in by
            // loadContactDetails.
            String telefon = spinnerFone.getSelectedItem().toString();
            String id_contact = textId.getText() + "";
            String group_name = idGroupInt + "";

            // Appends the entry after the highest place in the group; a group whose places are
            // 1..3 gives the new entry place 4.
            int place = contDB.getMaxPlace(WidgetUtils.widgetTypeName(widgetClass), idGroupInt + "") + 1;

            // mediaBytes comes from the last openContactPhoto call, so it is the photo of the
            // contact clicked last, or null.
            contDB.insertContact(name, telefon, id_contact, group_name, place, mediaBytes, WidgetUtils.widgetTypeName(widgetClass));
            refreshGroupCursor();
        }
    }//addDataBD

    /**
     * Subclass hook run first in onCreate, before initViews and before groupCount is used to build
     * the group bars.
     */
    public abstract void initData();

    @Override
    public void onButtonClicked(int id) {
    }

    /**
     * Выборка телефонов контакта
     **/
    public void loadContactDetails(long contact_id) {

        // The id is written to textId before the query so that addDataBD can store it as the
        // contact id.
        textId.setText(contact_id + "");

        ContentResolver cr = getContentResolver();
        // The selection joins a long id, so it can only contain digits and a sign.
        Cursor pCur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + " = " + contact_id, null, null
        );

        ArrayAdapter<String> numbersAdapter;

        try {
            // The array is sized to the row count. The first number is read after moveToFirst and
            // the rest in the loop, so 3 rows fill indices 0, 1 and 2.
            if (pCur.getCount() > 0) {
                String[] numbers = new String[pCur
                        .getCount()];
                pCur.moveToFirst();
                numbers[0] = pCur
                        .getString(pCur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int i = 1;
                while (pCur.moveToNext()) {
                    numbers[i] = pCur
                            .getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    i++;
                }

                numbersAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, numbers);

            } else {

                // A single empty entry keeps the spinner non-empty, so getSelectedItem in
                // addDataBD returns "" rather than null.
                String[] numbers = new String[1];
                numbers[0] = "";

                numbersAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, numbers);

            }

            spinnerFone.setAdapter(numbersAdapter);
        } finally {

            // The finally block closes the phone cursor even when building the adapter throws.
            pCur.close();

        }

    }


    public void saveAndFinish(Class<?> cls) {
        // Saves the current group's call type first so it is not lost on exit.
        saveFonesPref();
        SharedPreferences.Editor editor = myPref.edit();

        if (cls == WidgetPreferences2x3.class) {
            editor.putInt("BKG2X3", bkgMain);
        }

        if (cls == WidgetPreferences2x3big.class) {
            editor.putInt("BKG2X3BIG", bkgMain);
        }

        editor.commit();

        Intent resultValue = new Intent();
        // The widget id is returned with RESULT_OK, which is the result AppWidgetManager expects
        // from a configuration activity.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        // Widgets are redrawn before finishing so they show the new entries, colour and settings.
        WidgetUtils.updateAllWidgets(this);
        finish();
    }


    /**
     * Subclass hook called by the save button set up in onCreate.
     */
    public abstract void saveSettings();

    /**
     * Создание новой группы
     **/
    @Override
    public void onGroupChanged(int groupIndex) {

        // This local editor targets the same "MyPref" file as the myPref field, because both open
        // prefName.
        SharedPreferences myPref = getSharedPreferences(prefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        // The count goes up before onGroupClicked below, so the new index passes its index <
        // groupCount check. For example, groupCount 3 and new index 3 give 4 groups, and 3 < 4
        // selects the new group instead of reopening AddGroupDialog.
        groupCount = groupCount + 1;

        if (widgetClass == WidgetPreferences2x3.class) {
            editor.putInt("GroupCountSmall", groupCount);
        }

        if (widgetClass == WidgetPreferences2x3big.class) {
            editor.putInt("GroupCountBig", groupCount);
        }

        editor.commit();

        groupController.selectGroup(groupIndex);

        onGroupClicked(groupIndex);

        groupSizeCount = true;

        // The new group is the last one, so the tile that opens the hide dialog is shown.
        layoutFill.setVisibility(View.VISIBLE);

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    public void loadFonesPref() {
        // One key per widget type and group, for example "CallsType" + type name + "_2" for group
        // 2. Missing values default to 0, the phone type.
        String prefKey = "CallsType" + WidgetUtils.widgetTypeName(widgetClass) + "_" + idGroupInt;
        int typePreference = myPref.getInt(prefKey, 0);
        changeBackground(typePreference);
    }

    private Boolean groupSizeCount = false;

    /**
     * Удаление групп
     **/
    @Override
    public void onRefresh(int id) {
        // The bar is rebuilt with one fewer group. The first group (index 0) is selected while
        // groupCount still holds the old value, and only then is the count reduced and saved. For
        // example, 4 groups become 3.
        groupController.rebuildGroups(groupCount - 1);

        onGroupClicked(0);
        groupSizeCount = false;

        SharedPreferences myPref = getSharedPreferences(prefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        groupCount = groupCount - 1;

        if (widgetClass == WidgetPreferences2x3.class) {
            editor.putInt("GroupCountSmall", groupCount);
        }

        if (widgetClass == WidgetPreferences2x3big.class) {
            editor.putInt("GroupCountBig", groupCount);
        }

        editor.commit();
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void saveFonesPref() {
        // Same key format as loadFonesPref, so each group keeps its own call type.
        String prefKey = "CallsType" + WidgetUtils.widgetTypeName(widgetClass) + "_" + idGroupInt;

        SharedPreferences.Editor editor = myPref.edit();
        editor.putInt(prefKey, callType);
        editor.commit();
    }


    public void saveSimPref() {
        // Stores 1 or 2 per widget type and group; loadSimPref reads it back with a default of 1.
        String prefKey = "SimNumber" + WidgetUtils.widgetTypeName(widgetClass) + "_" + idGroupInt;

        SharedPreferences.Editor editor = myPref.edit();
        editor.putInt(prefKey, simActive);
        editor.commit();
    }

    /**
     * textPhoneSim shows "SIM n" for the phone type; both labels are cleared for the other types.
     */
    private TextView textPhoneSim, textSmsSim;

    /**
     * Current call type 0–3, set only through changeBackground.
     */
    private int callType = 0;


    private void showSim(int call_type) {

        // Only type 0 (phone) shows the SIM panel, at wrap-content height with "SIM 1" or "SIM 2".
        // Types 1–3 collapse it to zero height and clear both labels.
        switch (call_type) {

            case 0:

                layoutForSims.setLayoutParams(layoutParams);
                textPhoneSim.setText("SIM " + simActive);

                textSmsSim.setText("");

                break;

            case 1:

                layoutForSims.setLayoutParams(layoutParamsHide);
                textSmsSim.setText("");

                textPhoneSim.setText("");

                break;

            case 2:

                layoutForSims.setLayoutParams(layoutParamsHide);
                textSmsSim.setText("");

                textPhoneSim.setText("");

                break;

            case 3:

                layoutForSims.setLayoutParams(layoutParamsHide);
                textSmsSim.setText("");

                textPhoneSim.setText("");

                break;

        }

    }


    /**
     * Number of entries in the current group when the lists were loaded; showIntroIfNeeded reads
     * it.
     */
    private int contactCount = 0;

    public void showContactMenu() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The dialog body comes from dialog_delete and contains the radio group of actions.
        final View view = inflater.inflate(R.layout.dialog_delete, null);

        final RadioGroup radioGroup = view.findViewById(R.id.radioGroup);

        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setView(view);

        Resources resM = this.getResources();
        final String cancel = resM.getString(R.string.cancel);
        final String ok = resM.getString(R.string.apply);

        mDialog.setTitle(resM.getString(R.string.action_selection));

        // The positive slot carries the cancel label and does nothing except close. The negative
        // slot, labelled apply, runs the checked action.
        mDialog.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        mDialog.setNegativeButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The action is picked by comparing the checked radio button's text with the
                // string resources, so the labels in the layout must match those strings.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                final RadioButton radioButton = view.findViewById(selectedId);

                //меняем фото контакта
                if (radioButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.change_photo))) {
                    dialog.dismiss();
                    requestStoragePermission();
                }

                //перемещает контакт на 1 позицию выше
                if (radioButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.move_up))) {
                    // Move up swaps places with the entry one above, so place 3 and place 2 trade.
                    // The neighbour's id is looked up by place before either update, while place -
                    // 1 still belongs only to it. An entry at place 1 stays put.
                    int place = contDB.getPlace(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt, selectedEntryId);

                    if (place > 1) {
                        long neighbourId = contDB.getContactId(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt, "" + (place - 1));
                        contDB.updatePlace(Long.parseLong(selectedEntryId), "" + (place - 1));
                        contDB.updatePlace(neighbourId, "" + (place));
                    }

                }

                //перемещает контакт на 1 позицию ниже
                if (radioButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.move_down))) {
                    // Move down works like move up. It applies only while the entry's place is
                    // below the group's highest place, so the last entry stays put.
                    int place = contDB.getPlace(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt, selectedEntryId);
                    int count = contDB.getMaxPlace(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt);

                    if (place < count) {
                        long neighbourId = contDB.getContactId(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt, "" + (place + 1));
                        contDB.updatePlace(Long.parseLong(selectedEntryId), "" + (place + 1));
                        contDB.updatePlace(neighbourId, "" + (place));
                    }

                }

                //удаляем контакт
                if (radioButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete_contact))) {
                    // The row is deleted by its id from selectedEntryId; the stored list is
                    // refreshed below.
                    contDB.deleteContact(Integer.parseInt(selectedEntryId));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                // Runs after every choice, so the stored list reflects a move or delete at once.
                refreshGroupCursor();

            }
        });

        mDialog.show();


    }

    public void pickPhotoSource() {
        // Menu items are matched by text equality with these labels, and the order of the items
        // array sets their display order.
        final CharSequence takePhoto = getResources().getString(R.string.dialog_take_photo);
        final CharSequence chosePhoto = getResources().getString(R.string.dialog_chose_photo);
        final CharSequence rotatePhotoCW = getResources().getString(R.string.dialog_rotate_clockwise);
        final CharSequence rotatePhotoCCW = getResources().getString(R.string.dialog_rotate_counterclockwise);
        final CharSequence cancel = getResources().getString(R.string.cancel);
        final CharSequence[] items = {takePhoto, chosePhoto, rotatePhotoCW, rotatePhotoCCW, cancel};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.change_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(takePhoto)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera returns a small bitmap in the "data" extra, which saveCameraPhoto
                    // reads under code 1001.
                    startActivityForResult(intent, 1001);

                } else if (items[item].equals(chosePhoto)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Opens a chooser for any image type; the result comes back under code 1002 to
                    // saveChosenPhoto.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 1002);

                } else if (items[item].equals(rotatePhotoCW)) {
                    // 0 rotates clockwise and 1 counter-clockwise, following rotatePhoto's
                    // direction rule.
                    rotatePhoto(0);
                } else if (items[item].equals(rotatePhotoCCW)) {
                    rotatePhoto(1);
                } else if (items[item].equals(cancel)) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();   // Dialog
    }


    public void refreshGroupCursor() {

        // Same swap pattern as the search watcher: stop managing the old cursor, query, hand the
        // new cursor to the adapter, then manage it.
        stopManagingCursor(cursorGroup);

        Log.v("changeCursorGroup 1", "");
        Log.v("changeCursorGroup 2", "" + idGroupInt);
        Log.v("changeCursorGroup 3", "" + widgetClass);

        cursorGroup = contDB.queryByGroup(WidgetUtils.widgetTypeName(widgetClass), "" + idGroupInt);
        adapterGroup.changeCursor(cursorGroup);

        startManagingCursor(cursorGroup);
    }

    /**
     * Set in onCreate from WidgetUtils.hasDualSim. It decides whether the SIM tiles are clickable
     * and whether the SIM panel can appear.
     */
    private Boolean dualSim = false;

    /**
     * Active SIM, 1 or 2, saved per group by saveSimPref.
     */
    private int simActive = 1;

    /**
     * Preference key checked by showIntroIfNeeded; the intro shows while it is missing or true.
     */
    private String shownPrefKey = "isShown";

    private void loadSimPref() {

        // The SIM panel appears only for the phone type on dual-SIM devices. simNumber then saves
        // the loaded value again and highlights its tile.
        if (dualSim && callType == 0) {
            layoutForSims.setLayoutParams(layoutParams);
            String prefKey = "SimNumber" + WidgetUtils.widgetTypeName(widgetClass) + "_" + idGroupInt;
            simActive = myPref.getInt(prefKey, 1);
            simNumber(simActive);
        } else {
            layoutForSims.setLayoutParams(layoutParamsHide);
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_widget);

        textInfo = findViewById(R.id.text_info);
        textId = findViewById(R.id.text_id);

        imageForFoto = findViewById(R.id.image_for_foto);
        imageButton = findViewById(R.id.imageButton);

        editSearch = findViewById(R.id.edit_search);
        spinnerFone = findViewById(R.id.spinner_fone);


        imagePhone = findViewById(R.id.imagePhone);
        imageSms = findViewById(R.id.imageSms);
        imageWhatsApp = findViewById(R.id.imageWhatsApp);
        imageViber = findViewById(R.id.imageViber);
        imageHide = findViewById(R.id.imageHide);

        layoutSim1 = findViewById(R.id.layout_sim_1);
        layoutSim2 = findViewById(R.id.layout_sim_2);

        textPhoneSim = findViewById(R.id.text_phone_sim);
        textSmsSim = findViewById(R.id.text_sms_sim);


        bannerAdsContainer = findViewById(R.id.top_ads);
        topName = findViewById(R.id.top_name);
        topTap = findViewById(R.id.top_tap);
        topIconPanel = findViewById(R.id.top_icon_panel);
        layoutForSims = findViewById(R.id.layout_for_sims);
        layoutBottom = findViewById(R.id.layout_bottom);
        topNameGlobal = findViewById(R.id.name_group);

        layoutColorImage = findViewById(R.id.layoutColorImage);
        layoutColorInfo = findViewById(R.id.layoutColorInfo);
        layoutForButton = findViewById(R.id.layoutForButton);

        topTapBkg = findViewById(R.id.top_tap);

        layoutWhatsApp = findViewById(R.id.layoutWhatsApp);
        layoutSms = findViewById(R.id.layoutSms);
        layoutPhone = findViewById(R.id.layoutPhone);
        layoutViber = findViewById(R.id.layoutViber);
        layoutFill = findViewById(R.id.layoutFill);

        // Three size presets: fill the parent, zero height to collapse a panel, and wrap content.
        // Later methods swap them in to show or hide panels.
        layoutParamsShow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParamsHide = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        initData();
        initViews();

        // The group extra defaults to 1. Relaunches from saveChosenPhoto and rotatePhoto pass the
        // current group here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idGroupInt = extras.getInt("group", 1);
        }

        // The button bar takes a zero-based index, so group 2 becomes index 1.
        groupController = new ButtonGroupBar(this, topTap, this, idGroupInt - 1);
        groupController.buildGroups(groupCount);

        controllerSelectGroup = new TextGroupBar(this, topNameGlobal, this);
        // The title bar is built with one more slot than there are groups.
        controllerSelectGroup.styleTextGroups(groupCount + 1, myPref, editor);

        if (groupCount == 6) {
            groupSizeCount = true;
        }

        Button btn = findViewById(R.id.button_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });


        //аватар и кнопка в кружок
        Drawable d = getResources().getDrawable(R.drawable.peoples);
        // The default avatar and the add button image are both cut to circles with the same
        // toCircle call used for contact photos.
        Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
        Bitmap circleBitmap = WidgetUtils.toCircle(bitmapOrg, 360);

        imageForFoto.setImageBitmap(circleBitmap);

        d = getResources().getDrawable(R.drawable.add_button);
        bitmapOrg = ((BitmapDrawable) d).getBitmap();
        circleBitmap = WidgetUtils.toCircle(bitmapOrg, 360);

        imageButton.setImageBitmap(circleBitmap);

        imagePhone.setBackground(getResources().getDrawable(R.drawable.bkg_call));
        imageSms.setBackground(getResources().getDrawable(R.drawable.bkg_sms));
        imageWhatsApp.setBackground(getResources().getDrawable(R.drawable.bkg_whatsapp));
        imageViber.setBackground(getResources().getDrawable(R.drawable.bkg_viber));
        imageHide.setBackground(getResources().getDrawable(R.drawable.close));

        // The four tiles map to call types 0–3 in the order phone, SMS, WhatsApp, Viber.
        layoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(0);
            }
        });

        layoutSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(1);
            }
        });

        layoutWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(2);
            }
        });

        layoutViber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(3);
            }
        });

        // по нажатию открываем диалог удаления групп
        layoutFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectGroupDialog();
            }
        });

        dualSim = WidgetUtils.hasDualSim(this);
        // loadFonesPref and loadSimPref read myPref, so they run after it is assigned here.
        myPref = getApplicationContext().getSharedPreferences(prefName, MODE_PRIVATE);

        loadFonesPref();
        loadSimPref();

        if (dualSim)
            //если у пользователя есть больше 1 sim карты, включаем переключение sim
        {

            // The SIM tiles react to clicks only on dual-SIM devices; on other devices they have
            // no listener.
            layoutSim1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    simNumber(1);
                }
            });

            layoutSim2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    simNumber(2);
                }
            });
        }

        Bundle extras1 = getIntent().getExtras();
        if (extras1 != null) {
            // A missing widget id extra yields AppWidgetManager.INVALID_APPWIDGET_ID.
            widgetId = extras1.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Permissions are asked in a chain: CALL_PHONE (code 200) first, then READ_CONTACTS (code
        // 100), and loadContacts runs once reading is allowed. Below API 23 the chain goes
        // straight to contacts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 200);
            } else {
                requestContactsPermission();
            }
        } else {
            requestContactsPermission();
        }

        //реклама
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The interstitial is only set up here; the first ad is requested by a later user action.
        initInterstitialAd();
        initAdView();


    }//onCreate


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 loads the lists on grant and otherwise only warns, leaving both lists empty.
        // Code 123 opens the photo menu on grant. Code 200 always moves on to the contacts request
        // and only adds a warning when denied.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContacts();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.warning_permission_1), Toast.LENGTH_SHORT).show();
                }
                break;
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoSource();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.warning_permission_3), Toast.LENGTH_SHORT).show();
                }
                break;
            case 200:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.warning_permission_2), Toast.LENGTH_SHORT).show();
                }
                requestContactsPermission();
                break;
        }
    }

    private void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
            } else {
                loadContacts();
            }
        } else {
            loadContacts();
        }
    }


    /**
     * Starts at 2. loadWidgetSettings replaces it with the stored count, and onGroupChanged and
     * onRefresh change it by one and save it.
     */
    private int groupCount = 2;

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        // Set the ad unit ID

        interstitialAd.setAdUnitId(getString(R.string.ad_inter_id_prod));

        // Showing the ad from onAdLoaded means that every loadAd call leads to a full-screen ad
        // once one arrives.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }


    /**
     * The banner is created in code and added to the top_ads container, and its first request is
     * sent at once.
     */
    private void initAdView() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_id_prod));
        adView.setAdSize(AdSize.BANNER);
        // prepare ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // send ad request to ad manager

        adView.loadAd(adRequest);
        bannerAdsContainer.addView(adView);

    }


    /**
     * Created in onCreate. showSim, loadSimPref, EditSearch and the contact click swap them onto
     * panels to show or collapse them.
     */
    private LinearLayout.LayoutParams layoutParamsShow;
    private LinearLayout.LayoutParams layoutParamsHide;
    private LinearLayout.LayoutParams layoutParams;


    private void simNumber(int num) {
        // The choice is saved immediately for the current group, so it persists without pressing
        // save.
        simActive = num;

        //сохраним выбранную SIM
        saveSimPref();


        layoutSim1.setBackground(getResources().getDrawable(R.drawable.bkg_not_press));
        layoutSim2.setBackground(getResources().getDrawable(R.drawable.bkg_not_press));

        // Highlights tile 1 or 2; any other number leaves both unpressed.
        switch (num) {
            case 1:
                layoutSim1.setBackground(getResources().getDrawable(R.drawable.bkg_press));
                break;
            case 2:
                layoutSim2.setBackground(getResources().getDrawable(R.drawable.bkg_press));
                break;
        }


        // Refreshes the "SIM n" label for the current call type.
        showSim(callType);
    }

    /**
     * Preferences in this class are read and written under this file name.
     */
    private String prefName = "MyPref";
}

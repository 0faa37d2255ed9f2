/*
 * Binds each contact row of a cursor to a list item showing name, phone and photo. newView
 * inflates the item_2 layout. bindView fills it from the row's name, fone and _id columns and
 * loads the photo bytes for that _id through ContactsDatabase.getInstance(context), falling back
 * to a default picture.
 */
package ua.telratro.calls.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ua.telratro.calls.ContactsDatabase;
import ua.telratro.calls.R;

public class ContactCursorAdapter extends SimpleCursorAdapter {

    private Context context;
    private LayoutInflater inflater;

    public ContactCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);

        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
        // columns.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("fone"));
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

        TextView nameText = view.findViewById(R.id.txt_name);
        nameText.setText(name);
        TextView phoneText = view.findViewById(R.id.txt_telefon);
        phoneText.setText(phone);

        Drawable foto;
        Bitmap bitmap = null;
        ImageView fotoView = view.findViewById(R.id.image_for_foto);
        // One database lookup per bound row, keyed by the row's _id as a string.
        byte[] photo = ContactsDatabase.getInstance(context).getPhoto(id);
        if (photo != null) {
            bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            foto = new BitmapDrawable(bitmap);

        } else {
            // Rows with no stored photo show the peoples drawable.
            foto = context.getResources().getDrawable(R.drawable.peoples);
        }

        // Both branches must yield a BitmapDrawable for this cast, so the fallback drawable has to
        // be a bitmap resource.
        Bitmap bm = ((BitmapDrawable) foto).getBitmap();
        fotoView.setImageBitmap(bm);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching to parent; the list attaches the returned view itself.
        return inflater.inflate(R.layout.item_2, parent, false);
    }
}

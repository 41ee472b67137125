/*
 * Screen where the user types a package name, which is appended to a semicolon-separated list kept
 * in the default shared preferences under "listpackages". After that it opens Index. On each click
 * the list is read again. The entry is stored alone if no list exists, or appended with one ';'
 * between entries, before Index starts.
 */
package fr.brivavio.dydjyz.apprankandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Add_Activity extends AppCompatActivity implements View.OnClickListener{
    EditText editText;
    Button thatsall;
    SharedPreferences sharedPreferences;
    String listpackages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_);
        editText = findViewById(R.id.editText);
        thatsall = findViewById(R.id.button);
        thatsall.setOnClickListener(this);
        sharedPreferences =   PreferenceManager.getDefaultSharedPreferences(this);
        // "-1" means no package list has been saved yet
        listpackages = sharedPreferences.getString("listpackages","-1");
    }

    @Override
    public void onClick(View view) {
        // Input shorter than two characters is ignored: nothing is saved and the screen stays
        // open.
        if (editText.getText().toString().length()>=2){
            // Read again, since an entry may have been saved since onCreate
            listpackages = sharedPreferences.getString("listpackages","-1");
            if(listpackages.equals("-1")){
                savePreferences("listpackages",editText.getText().toString());
            }
            else{
                // Append to the ';'-separated list, adding a separator only if missing
                if (String.valueOf(listpackages.charAt(listpackages.length()-1)).equals(";")){
                    savePreferences("listpackages",listpackages+editText.getText().toString());
                }
                else{
                    savePreferences("listpackages",listpackages+";"+editText.getText().toString());
                }
            }
            Intent intent =new Intent(this,Index.class);
            startActivity(intent);
        }

    }
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the updated list is stored before onClick starts Index.
        editor.commit();
    }
}

/*
 * The list is built once in onCreate, so it shows the preference as it was when the screen was
 * created. The packages array backs the adapter and is also what onItemClick indexes by position,
 * so each row and the value saved for it always agree.
 */
package fr.brivavio.dydjyz.apprankandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * Lists the packages of the ';'-separated "listpackages" preference. Choosing one saves it as
 * "actualvalue" and opens MainActivity; the button opens Add_Activity.
 */
public class Index extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    ListView listView;
    Button add;
    SharedPreferences sharedPreferences;
    String listpackages;
    String[] packages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        listView = findViewById(R.id.listView);
        add = findViewById(R.id.add);
        add.setOnClickListener(this);
        sharedPreferences =   PreferenceManager.getDefaultSharedPreferences(this);
        // "-1" means no package list has been saved yet
        listpackages = sharedPreferences.getString("listpackages","-1");
        // A stored empty string is not "-1", so it falls to split below: "".split(";") gives one
        // empty entry and the list shows one blank row.
        if (listpackages.equals("-1")){
            packages = new String[0];
        }
        else{
            // split drops trailing empty strings, so "a;b;" gives two rows, while "a;;b" keeps an
            // empty middle row.
            packages = listpackages.split(";");
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, packages));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent =new Intent(this,Add_Activity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position can index packages directly because the adapter was built on this same array.
        savePreferences("actualvalue",packages[position]);
        Intent intent =new Intent(this,MainActivity.class);
        startActivity(intent);
    }
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes at once instead of in the background like apply, so the chosen package is
        // stored before the next activity is started.
        editor.commit();
    }
}

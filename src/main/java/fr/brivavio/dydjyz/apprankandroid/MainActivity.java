/*
 * Shows an app's store page data and tracks how its numbers change between runs, keeping the
 * history in the default SharedPreferences under keys that start with the package name. onCreate
 * reads the package and the store base URL, starts Launch, and loads the saved star counts,
 * keywords and keyword ranks into remembervar. Launch scrapes the details page and the category's
 * top-selling free list with Jsoup on a background thread. Its onPostExecute then fills the views,
 * saves the new star counts and shows the change against the saved ones. A click on Search copies
 * the four keywords and runs KeywordSearch1 to KeywordSearch4 one after another; each scrapes a
 * search result page, shows the app's position and its change, and saves it.
 */
package fr.brivavio.dydjyz.apprankandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept so Launch.onPostExecute can hand the activity to Glide, since `this` inside the inner
     * task would be the task.
     */
    Context context = this;
    /**
     * Package id read from the "actualvalue" preference ("-1" when never set); it goes into every
     * fetched URL and prefixes every history key.
     */
    String PACKAGE;
    /**
     * Base URL placed before each store path fetched by Launch and the keyword searches.
     */
    String STORE;

    Document document;
    SharedPreferences sharedPreferences;
    /**
     * Values scraped by Launch, by index: 0 name, 1 total ratings, 2 logo URL, 3 downloads, 11 to
     * 15 the one- to five-star counts, 16 category name, 17 category link, 18 rank. They are
     * written on the background thread and read in onPostExecute.
     */
    String[] containervar;
    /**
     * Saved history, by index: 1 to 5 star counts, 11 to 14 keywords, 21 to 24 keyword ranks, so
     * slot 2n+1 of the ranks matches keyword 1n.
     */
    String[] remembervar;
    TextView APP_NAME;
    TextView APP_PACKAGE;
    TextView APP_DOWNLOADS;
    TextView APP_CATEGORY;
    ImageView APP_LOGO;
    TextView Totalrating;
    /**
     * review and remember are indexed by star number 1 to 5; slot 0 is never set.
     */
    TextView[] review;
    TextView[] remember;
    /**
     * Keyword, keywordcontainer and Ranking use slots 1 to 4, matching the number of the
     * KeywordSearch task that reads them.
     */
    EditText[] Keyword;
    String[] keywordcontainer;
    TextView[] Ranking;
    Button Search;
    ProgressBar progressBar;
    /**
     * Shared by all four keyword tasks, together with trouvekeyword. The values stay correct only
     * while one of these tasks runs at a time, which the chain 1 to 2 to 3 to 4 keeps, with the
     * Search button disabled until the chain ends.
     */
    int count = 0;
    /**
     * Set by Launch when the package is in the category list; it picks between the exact rank and
     * "> actualsize".
     */
    Boolean trouve = false;
    /**
     * Number of cards in the category list, shown as a lower bound when the package is not among
     * them; stays 0 if the list was never read.
     */
    int actualsize = 0;
    /**
     * True when the keyword search that just ran found the package, which selects "n" over "> n"
     * in its onPostExecute.
     */
    Boolean trouvekeyword;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Sized above the highest index used (18 and 24), so the fixed slots above fit.
        containervar = new String[20];
        remembervar =  new String[30];

        review =  new TextView[6];
        remember = new TextView[6];
        Keyword = new EditText[10];
        keywordcontainer = new String [20];
        Ranking = new TextView[20];

        progressBar = findViewById(R.id.progressBar);
        APP_NAME = findViewById(R.id.Appname);
        APP_PACKAGE = findViewById(R.id.Apppackage);
        APP_DOWNLOADS = findViewById(R.id.Appdownloads);
        APP_CATEGORY = findViewById(R.id.Appcategory);
        APP_LOGO = findViewById(R.id.logo);

        Totalrating = findViewById(R.id.Totalrating);
        review[5] = findViewById(R.id.cinqstarreview);
        review[4] = findViewById(R.id.quatrestarreview);
        review[3] = findViewById(R.id.troisstarreview);
        review[2] = findViewById(R.id.deuxstarreview);
        review[1] = findViewById(R.id.unstarreview);
        //Total Reviews
        remember[5] = findViewById(R.id.cinqstarremember);
        remember[4] = findViewById(R.id.quatrestarremember);
        remember[3] = findViewById(R.id.troisstarremember);
        remember[2] = findViewById(R.id.deuxstarremember);
        remember[1] = findViewById(R.id.unstarremember);
        //Difference Reviews
        Ranking[1] = findViewById(R.id.ranking1);
        Ranking[2] = findViewById(R.id.ranking2);
        Ranking[3] = findViewById(R.id.ranking3);
        Ranking[4] = findViewById(R.id.ranking4);
        //Ranking
        Keyword[1] = findViewById(R.id.editText1);
        Keyword[2] = findViewById(R.id.editText2);
        Keyword[3] = findViewById(R.id.editText3);
        Keyword[4] = findViewById(R.id.editText4);
        //Keyword Parameters
        Search = findViewById(R.id.search);
        Search.setOnClickListener(this);

        // Every later key and URL depends on this value, so it must be read before Launch starts
        // and before the history is loaded.
        PACKAGE = sharedPreferences.getString("actualvalue", "-1");
        STORE = sharedPreferences.getString("storeurl", "https://play.google.com");
        //Get Actual Package

        Search.setVisibility(View.GONE);

        // Launch's onPostExecute runs on the main thread only after onCreate returns, so the star
        // history loaded below is in remembervar before the differences are computed.
        new Launch().execute();


        //Load the reviews history

        remembervar[5] = sharedPreferences.getString(PACKAGE + "5star", "-1");
        remembervar[4] = sharedPreferences.getString(PACKAGE + "4star", "-1");
        remembervar[3] = sharedPreferences.getString(PACKAGE + "3star", "-1");
        remembervar[2] = sharedPreferences.getString(PACKAGE + "2star", "-1");
        remembervar[1] = sharedPreferences.getString(PACKAGE + "1star", "-1");
        //Reviews


        //Load the keywords history

        remembervar[11] = sharedPreferences.getString(PACKAGE + "1keyword", "");
        remembervar[12] = sharedPreferences.getString(PACKAGE + "2keyword", "");
        remembervar[13] = sharedPreferences.getString(PACKAGE + "3keyword", "");
        remembervar[14] = sharedPreferences.getString(PACKAGE + "4keyword", "");


        //Load the keywords ranking

        remembervar[21] = sharedPreferences.getString(PACKAGE + "1keywordrating", "-1");
        remembervar[22] = sharedPreferences.getString(PACKAGE + "2keywordrating", "-1");
        remembervar[23] = sharedPreferences.getString(PACKAGE + "3keywordrating", "-1");
        remembervar[24] = sharedPreferences.getString(PACKAGE + "4keywordrating", "-1");

        Keyword[1].setText(remembervar[11]);
        Keyword[2].setText(remembervar[12]);
        Keyword[3].setText(remembervar[13]);
        Keyword[4].setText(remembervar[14]);



    }

    @Override
    public void onClick(View view) {

        // Reloaded on each click because the previous chain overwrote these keys, so each search
        // compares with the rank saved by the last one.
        remembervar[21] = sharedPreferences.getString(PACKAGE + "1keywordrating", "-1");
        remembervar[22] = sharedPreferences.getString(PACKAGE + "2keywordrating", "-1");
        remembervar[23] = sharedPreferences.getString(PACKAGE + "3keywordrating", "-1");
        remembervar[24] = sharedPreferences.getString(PACKAGE + "4keywordrating", "-1");


        // Text is copied into plain Strings here on the main thread, because the background tasks
        // read keywordcontainer and not the EditText views.
        keywordcontainer[1] = Keyword[1].getText().toString();
        keywordcontainer[2] = Keyword[2].getText().toString();
        keywordcontainer[3] = Keyword[3].getText().toString();
        keywordcontainer[4] = Keyword[4].getText().toString();

        // Disabled until KeywordSearch4.onPostExecute, so a second click cannot start a chain that
        // shares count and trouvekeyword with a running one.
        Search.setEnabled(false);
        new KeywordSearch1().execute();

        // Saving after the task starts does not change the search, which already works from
        // keywordcontainer.
        savePreferences(PACKAGE + "4keyword", Keyword[4].getText().toString());
        savePreferences(PACKAGE + "3keyword", Keyword[3].getText().toString());
        savePreferences(PACKAGE + "2keyword", Keyword[2].getText().toString());
        savePreferences(PACKAGE + "1keyword", Keyword[1].getText().toString());
        //Save Keywords to preferences
    }

    /**
     * commit() writes synchronously and returns only after storing; every caller runs on the main
     * thread.
     */
    private void savePreferences(String key, String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Last task of the chain. It works like the other keyword tasks on slot 4, but ends the chain
     * by re-enabling Search instead of starting another task.
     */
    private class KeywordSearch4 extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Reset because count is the shared field, which still holds the previous task's
            // result.
            count = 0;
            Boolean bouclesearch = true;
            trouvekeyword = false;

            // A keyword shorter than two characters makes no request: count stays 0 and
            // trouvekeyword false, so onPostExecute shows "> 0", hides it with alpha 0 and saves
            // "0".
            if (keywordcontainer[4].length() >= 2){
                try {


                    // The keyword is URL-encoded as UTF-8; an encoding or connection failure
                    // throws IOException before the loop, so count is still 0 in the catch below.
                    Document RankDocument = Jsoup.connect(STORE + "/store/search?q=" + URLEncoder.encode(keywordcontainer[4], "UTF-8") + "&c=apps").get();
                    // Matches only divs whose class attribute is exactly this string, in this
                    // order.
                    Elements Rankcontainer = RankDocument.select("div[class=card no-rationale square-cover apps small]");

                    if (Rankcontainer.size() >= 1){

                        Log.e("JSOUP", "COUNT max : " + Rankcontainer.size());

                        // Walks the cards in page order. With 20 cards and the package at index 4,
                        // the match stops the loop and count++ leaves count at 5, a 1-based
                        // position. With no match, the last check stops at count 19 and count++
                        // leaves 20, the card total.
                        while (bouclesearch) {

                            if (RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid").equals(PACKAGE)) {

                                Log.e("JSOUP", "RESULT : " + RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid") + " est égal à " + PACKAGE + " COUNT : " + count);

                                bouclesearch = false;

                                trouvekeyword = true;
                            }


                            // Ends the loop at the last card, so get(count) never reads past the
                            // list even when there is no match.
                            if (count >= Rankcontainer.size() - 1) {
                                bouclesearch = false;
                            }

                            count++;
                            //increment the result search
                        }

                    }


                }

                catch (IOException e) {

                    // A failed request leaves count at 0 and trouvekeyword false, so the display
                    // is hidden and "0" is saved, as for a skipped keyword.
                    e.printStackTrace();
                    Log.e("Error", e.getMessage());
                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // count holds the 1-based position when found, and the number of cards scanned when
            // not found, which is then shown as a lower bound.
            if (trouvekeyword) {

                Ranking[4].setText("" + count);

            }else{
                Ranking[4].setText("> " + count);
            }

            //Update of DISPLAY

            if (!remembervar[24].equals("-1") && !remembervar[24].equals("0")){

                int tempcount = Integer.parseInt(remembervar[24]) - count;

                if (tempcount >= 1){

                    Ranking[4].setText(Ranking[4].getText().toString() + " (+ " + tempcount + ")");

                }

                else if (tempcount < 0){
                    Ranking[4].setText(Ranking[4].getText().toString() + " (" + tempcount + ")");
                }


            }



            // Saved after the difference is shown, so the next search compares with this run. A
            // skipped or failed search saves "0", which the next search does not compare with.
            savePreferences(PACKAGE + "4keywordrating", "" + count);


            // count is 0 only when the keyword was skipped or the request failed, so the view is
            // made invisible in that case.
            if (count == 0){
                Ranking[4].setAlpha(0f);
            }

            else{
                Ranking[4].setAlpha(1f);
            }

            // The chain is over, so a new search may start.
            Search.setEnabled(true);



        }


    }


    /**
     * Third task of the chain, for slot 3. Like the others, it resets the shared count, scrapes
     * the search page for the keyword, displays and saves the rank, then starts the next task.
     */
    private class KeywordSearch3 extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            count = 0;
            Boolean bouclesearch = true;
            trouvekeyword = false;

            // Same two-character minimum as the other keyword tasks; below it count stays 0 and
            // the rank view is hidden.
            if (keywordcontainer[3].length() >= 2){
                try {


                    Document RankDocument = Jsoup.connect(STORE + "/store/search?q=" + URLEncoder.encode(keywordcontainer[3], "UTF-8") + "&c=apps").get();
                    Elements Rankcontainer = RankDocument.select("div[class=card no-rationale square-cover apps small]");

                    if (Rankcontainer.size() >= 1){

                        Log.e("JSOUP", "COUNT max : " + Rankcontainer.size());

                        while (bouclesearch) {

                            if (RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid").equals(PACKAGE)) {

                                Log.e("JSOUP", "RESULT : " + RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid") + " est égal à " + PACKAGE + " COUNT : " + count);

                                bouclesearch = false;

                                trouvekeyword = true;
                            }


                            if (count >= Rankcontainer.size() - 1) {
                                bouclesearch = false;
                            }

                            count++;
                            //increment the result search
                        }

                    }


                }

                catch (IOException e) {

                    e.printStackTrace();
                    Log.e("Error", e.getMessage());
                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (trouvekeyword) {

                Ranking[3].setText("" + count);

            }else{
                Ranking[3].setText("> " + count);
            }

            //Update of DISPLAY

            if (!remembervar[23].equals("-1") && !remembervar[23].equals("0")){

                // Old rank minus new rank for keyword 3; only non-zero results are appended to the
                // display.
                int tempcount = Integer.parseInt(remembervar[23]) - count;

                if (tempcount >= 1){

                    Ranking[3].setText(Ranking[3].getText().toString() + " (+ " + tempcount + ")");

                }

                else if (tempcount < 0){
                    Ranking[3].setText(Ranking[3].getText().toString() + " (" + tempcount + ")");
                }


            }



            // Saved after the difference is shown, so the next click compares with this run.
            savePreferences(PACKAGE + "3keywordrating", "" + count);


            if (count == 0){
                Ranking[3].setAlpha(0f);
            }

            else{
                Ranking[3].setAlpha(1f);
            }

            // Starting the next task only from onPostExecute keeps one keyword task running at a
            // time, so the shared count and trouvekeyword are never written by two tasks at once.
            new KeywordSearch4().execute();
            //Start Launch of KeywordSearch4 on complete

        }
    }

    /**
     * Second task of the chain, for slot 2, started by KeywordSearch1 and starting KeywordSearch3
     * when done.
     */
    private class KeywordSearch2 extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            count = 0;
            Boolean bouclesearch = true;
            trouvekeyword = false;

            if (keywordcontainer[2].length() >= 2){
                try {


                    Document RankDocument = Jsoup.connect(STORE + "/store/search?q=" + URLEncoder.encode(keywordcontainer[2], "UTF-8") + "&c=apps").get();
                    Elements Rankcontainer = RankDocument.select("div[class=card no-rationale square-cover apps small]");

                    if (Rankcontainer.size() >= 1) {

                        Log.e("JSOUP", "COUNT max : " + Rankcontainer.size());

                        // Same 1-based scan as the other keyword tasks; a match at the first card
                        // gives count 1.
                        while (bouclesearch) {

                            if (RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid").equals(PACKAGE)) {

                                Log.e("JSOUP", "RESULT : " + RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid") + " est égal à " + PACKAGE + " COUNT : " + count);

                                bouclesearch = false;

                                trouvekeyword = true;
                            }


                            if (count >= Rankcontainer.size() - 1) {
                                bouclesearch = false;
                            }

                            count++;
                            //increment the result search
                        }

                    }


                }

                catch (IOException e) {

                    e.printStackTrace();
                    Log.e("Error", e.getMessage());
                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (trouvekeyword) {

                Ranking[2].setText("" + count);

            }else{
                Ranking[2].setText("> " + count);
            }

            //Update of DISPLAY

            if (!remembervar[22].equals("-1") && !remembervar[22].equals("0")){

                // Saved rank minus current rank: 3 then 1 gives "1 (+ 2)".
                int tempcount = Integer.parseInt(remembervar[22]) - count;

                if (tempcount >= 1){

                    Ranking[2].setText(Ranking[2].getText().toString() + " (+ " + tempcount + ")");

                }

                else if (tempcount < 0){
                    Ranking[2].setText(Ranking[2].getText().toString() + " (" + tempcount + ")");
                }


            }



            savePreferences(PACKAGE + "2keywordrating", "" + count);


            if (count == 0){
                Ranking[2].setAlpha(0f);
            }

            else{
                Ranking[2].setAlpha(1f);
            }

            // Runs on the main thread after slot 2 is displayed and saved.
            new KeywordSearch3().execute();
            //Start Launch of KeywordSearch3 on complete

        }
    }

    /**
     * First task of the chain, started from onClick with slot 1.
     */
    private class KeywordSearch1 extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            count = 0;
            Boolean bouclesearch = true;
            trouvekeyword = false;

            if (keywordcontainer[1].length() >= 2){
                try {


                    Document RankDocument = Jsoup.connect(STORE + "/store/search?q=" + URLEncoder.encode(keywordcontainer[1], "UTF-8") + "&c=apps").get();
                    Elements Rankcontainer = RankDocument.select("div[class=card no-rationale square-cover apps small]");

                    if (Rankcontainer.size() >= 1){

                        Log.e("JSOUP", "COUNT max : " + Rankcontainer.size());

                        while (bouclesearch) {

                            // Each pass re-runs the select on the whole document, and its order is
                            // the same as Rankcontainer's, so the index refers to the same card.
                            if (RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid").equals(PACKAGE)) {

                                Log.e("JSOUP", "RESULT : " + RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid") + " est égal à " + PACKAGE + " COUNT : " + count);

                                bouclesearch = false;

                                trouvekeyword = true;
                            }


                            if (count >= Rankcontainer.size() - 1) {
                                bouclesearch = false;
                            }

                            count++;
                            //increment the result search
                        }

                    }


                }

                catch (IOException e) {

                    e.printStackTrace();
                    Log.e("Error", e.getMessage());
                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (trouvekeyword) {

                Ranking[1].setText("" + count);

            }else{
                Ranking[1].setText("> " + count);
            }

            //Update of DISPLAY

            if (!remembervar[21].equals("-1") && !remembervar[21].equals("0")){

                // A not-found result such as "> 20" is compared too, since count then holds the
                // card total.
                int tempcount = Integer.parseInt(remembervar[21]) - count;

                if (tempcount >= 1){

                    Ranking[1].setText(Ranking[1].getText().toString() + " (+ " + tempcount + ")");

                }

                else if (tempcount < 0){
                    Ranking[1].setText(Ranking[1].getText().toString() + " (" + tempcount + ")");
                }


            }



            savePreferences(PACKAGE + "1keywordrating", "" + count);


            if (count == 0){
                Ranking[1].setAlpha(0f);
            }

            else{
                Ranking[1].setAlpha(1f);
            }

            // Hands over to KeywordSearch2.
            new KeywordSearch2().execute();
            //Start Launch of KeywordSearch2 on complete

        }
    }


    /**
     * Runs once per onCreate. It scrapes the app's details page into containervar, then looks up
     * the app's position in its category's top-selling free list, and finally fills the views and
     * the star-count differences.
     */
    private class Launch extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // Local loop flag; Launch uses a local count as well, so it never touches the count
            // field shared by the keyword tasks.
            Boolean bouclesearch = true;

            Document document;


            try {

                // If this request fails, the outer catch skips all reads, containervar keeps its
                // earlier values (null on the first run), and onPostExecute still runs.
                document = Jsoup.connect(STORE + "/store/apps/details?id=" + PACKAGE).get();


                containervar[0] = document.getElementsByClass("id-app-title").text();
                //Name
                containervar[1] = document.getElementsByClass("rating-count").text();
                //Total Ratings
                containervar[2] = document.getElementsByClass("cover-image").first().absUrl("src");
                //Logo url
                containervar[3] = document.select("div[itemprop=numDownloads]").text();
                //Downloads
                containervar[16] = document.select("a[class=document-subtitle category] span[itemprop=genre]").text();
                //Category
                containervar[17] = document.select("a[class=document-subtitle category]").attr("href");
                //Category URL

                //Reviews count per star

                containervar[15] = document.select("div[class=rating-bar-container five] span[class=bar-number]").text();

                // Star counts are read as text; when a bar is not found the jsoup selection yields
                // an empty string, which onPostExecute treats as "not read".
                containervar[14] = document.select("div[class=rating-bar-container four] span[class=bar-number]").text();

                containervar[13] = document.select("div[class=rating-bar-container three] span[class=bar-number]").text();

                containervar[12] = document.select("div[class=rating-bar-container two] span[class=bar-number]").text();

                containervar[11] = document.select("div[class=rating-bar-container one] span[class=bar-number]").text();


                //Get the rank in LIVE

                int count = 0;

                // Reset before the lookup, so a failed lookup leaves it false.
                trouve = false;


                try {

                    // containervar[17] is the category link taken from the details page; this
                    // inner try means a failed list request keeps the details values already read.
                    Document RankDocument = Jsoup.connect(STORE + containervar[17] + "/collection/topselling_free").get();
                    //Here we push in the URL of the LIST
                    Elements Rankcontainer = RankDocument.select("div[class=card no-rationale square-cover apps small]");

                    if (Rankcontainer.size() >= 1){

                        // Stored before the scan so the "> actualsize" display has the list length
                        // even when the package is missing.
                        actualsize = Rankcontainer.size();

                        // Same scan as the keyword tasks: at index 9 the match leaves count at 10,
                        // and with no match count ends at the list size.
                        while (bouclesearch) {

                            if (RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid").equals(PACKAGE)) {

                                Log.e("JSOUP", "RESULT : " + RankDocument.select("div[class=card no-rationale square-cover apps small]").get(count).attr("data-docid") + " est égal à " + PACKAGE + " COUNT : " + count);

                                bouclesearch = false;

                                trouve = true;
                            }


                            if (count >= Rankcontainer.size() - 1) {
                                bouclesearch = false;
                            }

                            count++;
                            //increment the result search
                    }

                }

                    // Only shown when trouve is true; otherwise the display uses actualsize
                    // instead.
                    containervar[18] = "" + count;

                }

                catch (IOException e) {

                    // On failure containervar[18] is not written and actualsize keeps its last
                    // value, 0 on a first run, so the category line reads "> 0".
                    e.printStackTrace();
                    Log.e("Error", e.getMessage());
                }







            }

            catch (IOException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The new star counts are saved before the differences below are worked out. Those
            // differences use remembervar, which was loaded in onCreate before this run's values
            // were saved. A count that was not read (a failed page or a missing bar) keeps the
            // saved one and shows no difference.
            super.onPostExecute(result);

            APP_NAME.setText(containervar[0]);
            APP_PACKAGE.setText(PACKAGE);
            APP_DOWNLOADS.setText(containervar[3]);

            // Exact position when found; otherwise the list length as a lower bound.
            if (trouve){
                APP_CATEGORY.setText(containervar[16] + " - RANK : " + containervar[18]);
            }else{
                APP_CATEGORY.setText(containervar[16] + " - RANK : > " + actualsize);
            }

            // Loads the logo URL scraped from the cover image into APP_LOGO.
            Glide.with(context).load(containervar[2]).into(APP_LOGO);
            Totalrating.setText(containervar[1] + " REVIEWS");

            // Raw scraped text is shown as is; only the difference below strips whitespace.
            review[5].setText(containervar[15]);
            review[4].setText(containervar[14]);
            review[3].setText(containervar[13]);
            review[2].setText(containervar[12]);
            review[1].setText(containervar[11]);

            //save the reviews in the preference of the package

            if (!TextUtils.isEmpty(containervar[15])) savePreferences(PACKAGE + "5star", containervar[15]);
            if (!TextUtils.isEmpty(containervar[14])) savePreferences(PACKAGE + "4star", containervar[14]);
            if (!TextUtils.isEmpty(containervar[13])) savePreferences(PACKAGE + "3star", containervar[13]);
            if (!TextUtils.isEmpty(containervar[12])) savePreferences(PACKAGE + "2star", containervar[12]);
            if (!TextUtils.isEmpty(containervar[11])) savePreferences(PACKAGE + "1star", containervar[11]);




            //Display the difference with the saved reviews

            //5 Stars

            if (!remembervar[5].equals("-1") && !remembervar[5].isEmpty() && !TextUtils.isEmpty(containervar[15])){


                // Whitespace is stripped from both strings before parsing, so a count written as
                // "1 234" parses as 1234.
                String tempreview = containervar[15].replaceAll("\\s","");
                String temphistory = remembervar[5].replaceAll("\\s","");

                // Current minus saved count: saved "1 200" and now "1 234" gives 34.
                BigInteger tempnote = new BigInteger(tempreview).subtract(new BigInteger(temphistory));

                // A negative BigInteger prints with its own minus sign, giving "(-5)"; zero or
                // more gets "(+ ", giving "(+ 34)".
                remember[5].setText((tempnote.signum() < 0 ? "(" : "(+ ") + tempnote + ")");

                remember[5].setAlpha(1);


                // Growth is green and a drop is red; an unchanged count is hidden with alpha 0.
                if (tempnote.intValue() >= 1){
                    remember[5].setTextColor(Color.GREEN);
                }


                else if (tempnote.intValue() == 0){

                    remember[5].setAlpha(0);

                }

                else if (tempnote.intValue() < 0){
                    remember[5].setTextColor(Color.RED);
                }

            }

            else{

                // Hidden when there is no saved count ("-1" or empty) or no count was read this
                // run.
                remember[5].setAlpha(0);

            }

            //4 Stars

            if (!remembervar[4].equals("-1") && !remembervar[4].isEmpty() && !TextUtils.isEmpty(containervar[14])){


                // Same steps as the five-star block, for four stars.
                String tempreview = containervar[14].replaceAll("\\s","");
                String temphistory = remembervar[4].replaceAll("\\s","");

                BigInteger tempnote = new BigInteger(tempreview).subtract(new BigInteger(temphistory));

                remember[4].setText((tempnote.signum() < 0 ? "(" : "(+ ") + tempnote + ")");

                remember[4].setAlpha(1);


                if (tempnote.intValue() >= 1){
                    remember[4].setTextColor(Color.GREEN);
                }


                else if (tempnote.intValue() == 0){

                    remember[4].setAlpha(0);

                }

                else if (tempnote.intValue() < 0){
                    remember[4].setTextColor(Color.RED);
                }

            }

            else{

                remember[4].setAlpha(0);

            }

            //3 Stars

            if (!remembervar[3].equals("-1") && !remembervar[3].isEmpty() && !TextUtils.isEmpty(containervar[13])){


                String tempreview = containervar[13].replaceAll("\\s","");
                String temphistory = remembervar[3].replaceAll("\\s","");

                // Three-star difference; an unchanged count ends with alpha 0.
                BigInteger tempnote = new BigInteger(tempreview).subtract(new BigInteger(temphistory));

                remember[3].setText((tempnote.signum() < 0 ? "(" : "(+ ") + tempnote + ")");

                remember[3].setAlpha(1);


                if (tempnote.intValue() >= 1){
                    remember[3].setTextColor(Color.GREEN);
                }


                else if (tempnote.intValue() == 0){

                    remember[3].setAlpha(0);

                }

                else if (tempnote.intValue() < 0){
                    remember[3].setTextColor(Color.RED);
                }

            }

            else{

                remember[3].setAlpha(0);

            }

            //2 Stars

            if (!remembervar[2].equals("-1") && !remembervar[2].isEmpty() && !TextUtils.isEmpty(containervar[12])){


                String tempreview = containervar[12].replaceAll("\\s","");
                String temphistory = remembervar[2].replaceAll("\\s","");

                // Two-star difference, formatted and coloured the same way.
                BigInteger tempnote = new BigInteger(tempreview).subtract(new BigInteger(temphistory));

                remember[2].setText((tempnote.signum() < 0 ? "(" : "(+ ") + tempnote + ")");

                remember[2].setAlpha(1);


                if (tempnote.intValue() >= 1){
                    remember[2].setTextColor(Color.GREEN);
                }


                else if (tempnote.intValue() == 0){

                    remember[2].setAlpha(0);

                }

                else if (tempnote.intValue() < 0){
                    remember[2].setTextColor(Color.RED);
                }

            }

            else{

                remember[2].setAlpha(0);

            }

            //1 Stars

            if (!remembervar[1].equals("-1") && !remembervar[1].isEmpty() && !TextUtils.isEmpty(containervar[11])){


                String tempreview = containervar[11].replaceAll("\\s","");
                String temphistory = remembervar[1].replaceAll("\\s","");

                // One-star difference, formatted and coloured the same way.
                BigInteger tempnote = new BigInteger(tempreview).subtract(new BigInteger(temphistory));

                remember[1].setText((tempnote.signum() < 0 ? "(" : "(+ ") + tempnote + ")");

                remember[1].setAlpha(1);


                if (tempnote.intValue() >= 1){
                    remember[1].setTextColor(Color.GREEN);
                }


                else if (tempnote.intValue() == 0){

                    remember[1].setAlpha(0);

                }

                else if (tempnote.intValue() < 0){
                    remember[1].setTextColor(Color.RED);
                }

            }

            else{

                remember[1].setAlpha(0);

            }





            // Search appears only here, so a keyword search cannot start before Launch has
            // finished filling the page.
            progressBar.setVisibility(View.GONE);

            Search.setVisibility(View.VISIBLE);

            //Show the search button at the end



        }

    }




}

/*
 * Lets the user pick one country's dialing code from a fixed, vertically scrolling list and hands
 * the choice back to the activity that started it. onCreate reads a starting index from the
 * launching intent under "countryArrayIndex". It then builds the list from a LinearLayoutManager
 * and a CountryPickerAdapter fed by getCountryArrayList(), and scrolls near that index. Tapping a
 * row finishes with RESULT_OK and that row's position under the same key; tapping the dark view
 * finishes with RESULT_CANCELED and no position. The country list is a static field built lazily
 * on first use and then shared by every instance and every caller, so a returned position has
 * meaning only against that list's current order.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mobile.taxibooking.ui.Adapter.CountryPickerAdapter;
import com.mobile.taxibooking.ui.Model.CountryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

/**
 * Screen started for a result; its whole contract with the caller is the "countryArrayIndex"
 * integer extra, going in and coming back, plus the result code.
 */
public class CountryPickerActivity extends Activity {

    /**
     * Created in onCreate and bound to recyclerView; it holds the selection callback that ends
     * this activity.
     */
    CountryPickerAdapter countryPickerAdapter;
    /**
     * Looked up from the inflated layout in onCreate, so it is null before setContentView has run.
     */
    RecyclerView recyclerView;
    /**
     * Kept as a field so the initial scroll at the end of onCreate goes through the same manager
     * attached to recyclerView.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Public and static, so it outlives any single instance and can be read or replaced from
     * outside; it stays null until getCountryArrayList() first runs, the only place shown that
     * fills it.
     */
    public static ArrayList<CountryModel> countryModelArrayList;
    /**
     * Position in the country list that the caller wants shown as current; it is 0, the United
     * States entry, when the caller sent no extra.
     */
    int countryArrayIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first in onCreate, because the platform requires the superclass call before
        // the activity's own setup.
        super.onCreate(savedInstanceState);
        // Inflates the layout before any findViewById below; looking up viewDark or recyclerView
        // earlier would return null and the calls on them would throw.
        setContentView(R.layout.activity_country_picker);

        // The value is used as given, with no check here that it lies within 0 to 238, the valid
        // positions of the 239-entry list; both the adapter and the scroll below receive it.
        countryArrayIndex = getIntent().getIntExtra("countryArrayIndex", 0);

        // The dark view works as a dismiss area: tapping it ends the picker without a choice.
        findViewById(R.id.viewDark).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The intent carries no
                // "countryArrayIndex", so the caller must check the result code before reading the
                // extra.
                setResult(RESULT_CANCELED, returnIntent);
                // Closes the screen; the result set just above is what the caller's result
                // callback receives.
                finish();
            }
        });

        // Configured below in a fixed order: layout manager first, then adapter, then the initial
        // scroll.
        recyclerView = findViewById(R.id.recyclerView);
        // LinearLayoutManager lays rows out vertically by default, one country per row; it is
        // built from the application context rather than from this activity.
        layoutManager = new LinearLayoutManager(getApplication());
        // The manager is attached before the adapter so rows can be laid out as soon as items
        // arrive.
        recyclerView.setLayoutManager(layoutManager);

        // getCountryArrayList() builds the list on its first call in the process and returns the
        // same instance afterwards, so this adapter and any other caller share one list. The
        // starting index is passed on unchanged, and the anonymous callback below is how a row tap
        // reaches this activity.
        countryPickerAdapter = new CountryPickerAdapter(getApplication(), getCountryArrayList(), countryArrayIndex,
                new CountryPickerAdapter.onButtonClicked() {
                    // Receives the tapped row's position in the list handed to the adapter; since
                    // that is the shared static list, position 1 means Canada.
                    @Override
                    public void onButtonClicked(int position) {
                        // A new intent per tap, carrying only the position.
                        Intent returnIntent = new Intent();
                        // The position goes back under the same key used to launch this screen, so
                        // the caller can pass it straight back next time to reopen with the same
                        // row current. It is a list position, not the first CountryModel argument:
                        // Canada returns 1, not 37.
                        returnIntent.putExtra("countryArrayIndex", position);
                        // RESULT_OK tells the caller the extra is present, unlike the cancel path
                        // above.
                        setResult(RESULT_OK, returnIntent);
                        // The picker closes as soon as a row is tapped.
                        finish();
                    }
                });

        // Set after the layout manager so the rows are laid out by it.
        recyclerView.setAdapter(countryPickerAdapter);
        // Aims the scroll two rows before the chosen country, so the selection is not pinned to
        // the top edge. For index 97 (India) the target is 95 (Hungary). For index 0 or 1, the
        // subtraction gives -2 or -1 and Math.max clamps it to 0, the first row.
        layoutManager.scrollToPosition(Math.max(countryArrayIndex - 2, 0));
    }

    /**
     * Builds the shared country list on the first call and returns it on every call. The null
     * check makes the body run once per process, as long as nothing resets the public field to
     * null. Because the same object is handed out, an edit by one caller is seen by all later
     * callers and shifts the positions the picker returns.
     */
    public static ArrayList<CountryModel> getCountryArrayList() {
        // The first caller pays for creating all 239 entries; later calls go straight to the
        // return.
        if (countryModelArrayList == null) {
            countryModelArrayList = new ArrayList<CountryModel>();
            // Each entry gets five arguments: a number, a label with the dialing code in
            // parentheses, a two-letter code, the bare dialing code, and a flag URL made from
            // App.SITE_URL plus "flags/", the two-letter code and ".png". The URL is concatenated
            // when the list is built, so the SITE_URL value at the first call is the one kept.
            // This entry is position 0, shown as current when the caller sends no index.
            countryModelArrayList.add( new CountryModel( 218, "United States (+1)", "US", "1", App.SITE_URL+"flags/US.png" ) );
            // Positions 0 to 7 hold eight countries placed ahead of the main run. Canada at
            // position 1 has the same dialing code "1" as the United States, so the dialing code
            // alone does not identify a row.
            countryModelArrayList.add( new CountryModel( 37, "Canada (+1)", "CA", "1", App.SITE_URL+"flags/CA.png" ) );
            countryModelArrayList.add( new CountryModel( 134, "Mexico (+52)", "MX", "52", App.SITE_URL+"flags/MX.png" ) );
            // United Kingdom is position 3; its code "44" appears again for Isle of Man and Jersey
            // near the end of the list.
            countryModelArrayList.add( new CountryModel( 217, "United Kingdom (+44)", "GB", "44", App.SITE_URL+"flags/GB.png" ) );
            // Australia sits at position 4 with first argument 14, which is why that value is
            // missing from the main run below.
            countryModelArrayList.add( new CountryModel( 14, "Australia (+61)", "AU", "61", App.SITE_URL+"flags/AU.png" ) );
            countryModelArrayList.add( new CountryModel( 76, "Germany (+49)", "DE", "49", App.SITE_URL+"flags/DE.png" ) );
            countryModelArrayList.add( new CountryModel( 70, "France (+33)", "FR", "33", App.SITE_URL+"flags/FR.png" ) );
            // Italy closes the leading group at position 7; the Vatican entry later reuses "39".
            countryModelArrayList.add( new CountryModel( 101, "Italy (+39)", "IT", "39", App.SITE_URL+"flags/IT.png" ) );

            // The main run starts here at position 8, so each entry from here on sits at its place
            // in this run plus 8. Entries are added in ascending order of the first argument,
            // which skips the values already used by the leading eight.
            countryModelArrayList.add( new CountryModel( 1, "Afghanistan (+93)", "AF", "93", App.SITE_URL+"flags/AF.png" ) );
            countryModelArrayList.add( new CountryModel( 2, "Albania (+355)", "AL", "355", App.SITE_URL+"flags/AL.png" ) );
            // Netherlands Antilles lands at position 10, ahead of Algeria, because the run follows
            // the first argument rather than strict name order.
            countryModelArrayList.add( new CountryModel( 3, "Netherlands Antilles (+599)", "AN", "599", App.SITE_URL+"flags/AN.png" ) );
            countryModelArrayList.add( new CountryModel( 4, "Algeria (+213)", "DZ", "213", App.SITE_URL+"flags/DZ.png" ) );
            countryModelArrayList.add( new CountryModel( 5, "American Samoa (+1684)", "AS", "1684", App.SITE_URL+"flags/AS.png" ) );
            countryModelArrayList.add( new CountryModel( 6, "Andorra (+376)", "AD", "376", App.SITE_URL+"flags/AD.png" ) );
            countryModelArrayList.add( new CountryModel( 7, "Angola (+244)", "AO", "244", App.SITE_URL+"flags/AO.png" ) );
            countryModelArrayList.add( new CountryModel( 8, "Anguilla (+1264)", "AI", "1264", App.SITE_URL+"flags/AI.png" ) );
            countryModelArrayList.add( new CountryModel( 9, "Antarctica (+672)", "AQ", "672", App.SITE_URL+"flags/AQ.png" ) );
            countryModelArrayList.add( new CountryModel( 10, "Antigua And Barbuda (+1268)", "AG", "1268", App.SITE_URL+"flags/AG.png" ) );
            countryModelArrayList.add( new CountryModel( 11, "Argentina (+54)", "AR", "54", App.SITE_URL+"flags/AR.png" ) );
            countryModelArrayList.add( new CountryModel( 12, "Armenia (+374)", "AM", "374", App.SITE_URL+"flags/AM.png" ) );
            countryModelArrayList.add( new CountryModel( 13, "Aruba (+297)", "AW", "297", App.SITE_URL+"flags/AW.png" ) );
            // The first argument jumps from 13 to 15 because Australia's 14 is in the leading
            // group; the same gaps occur at 37, 70, 76, 101, 134, 217 and 218.
            countryModelArrayList.add( new CountryModel( 15, "Austria (+43)", "AT", "43", App.SITE_URL+"flags/AT.png" ) );
            countryModelArrayList.add( new CountryModel( 16, "Azerbaijan (+994)", "AZ", "994", App.SITE_URL+"flags/AZ.png" ) );
            countryModelArrayList.add( new CountryModel( 17, "Bahamas (+1242)", "BS", "1242", App.SITE_URL+"flags/BS.png" ) );
            countryModelArrayList.add( new CountryModel( 18, "Bahrain (+973)", "BH", "973", App.SITE_URL+"flags/BH.png" ) );
            countryModelArrayList.add( new CountryModel( 19, "Bangladesh (+880)", "BD", "880", App.SITE_URL+"flags/BD.png" ) );
            countryModelArrayList.add( new CountryModel( 20, "Barbados (+1246)", "BB", "1246", App.SITE_URL+"flags/BB.png" ) );
            countryModelArrayList.add( new CountryModel( 21, "Belarus (+375)", "BY", "375", App.SITE_URL+"flags/BY.png" ) );
            countryModelArrayList.add( new CountryModel( 22, "Belgium (+32)", "BE", "32", App.SITE_URL+"flags/BE.png" ) );
            countryModelArrayList.add( new CountryModel( 23, "Belize (+501)", "BZ", "501", App.SITE_URL+"flags/BZ.png" ) );
            countryModelArrayList.add( new CountryModel( 24, "Benin (+229)", "BJ", "229", App.SITE_URL+"flags/BJ.png" ) );
            countryModelArrayList.add( new CountryModel( 25, "Bermuda (+1441)", "BM", "1441", App.SITE_URL+"flags/BM.png" ) );
            countryModelArrayList.add( new CountryModel( 26, "Bhutan (+975)", "BT", "975", App.SITE_URL+"flags/BT.png" ) );
            countryModelArrayList.add( new CountryModel( 27, "Bolivia (+591)", "BO", "591", App.SITE_URL+"flags/BO.png" ) );
            countryModelArrayList.add( new CountryModel( 28, "Bosnia and Herzegovina (+387)", "BA", "387", App.SITE_URL+"flags/BA.png" ) );
            countryModelArrayList.add( new CountryModel( 29, "Botswana (+267)", "BW", "267", App.SITE_URL+"flags/BW.png" ) );
            countryModelArrayList.add( new CountryModel( 30, "Brazil (+55)", "BR", "55", App.SITE_URL+"flags/BR.png" ) );
            countryModelArrayList.add( new CountryModel( 31, "Brunei Darussalam (+673)", "BN", "673", App.SITE_URL+"flags/BN.png" ) );
            countryModelArrayList.add( new CountryModel( 32, "Bulgaria (+359)", "BG", "359", App.SITE_URL+"flags/BG.png" ) );
            countryModelArrayList.add( new CountryModel( 33, "Burkina Faso (+226)", "BF", "226", App.SITE_URL+"flags/BF.png" ) );
            countryModelArrayList.add( new CountryModel( 34, "Burundi (+257)", "BI", "257", App.SITE_URL+"flags/BI.png" ) );
            countryModelArrayList.add( new CountryModel( 35, "Cambodia (+855)", "KH", "855", App.SITE_URL+"flags/KH.png" ) );
            countryModelArrayList.add( new CountryModel( 36, "Cameroon (+237)", "CM", "237", App.SITE_URL+"flags/CM.png" ) );
            // Cape Verde directly follows Cameroon because Canada's 37 is in the leading group.
            countryModelArrayList.add( new CountryModel( 38, "Cape Verde (+238)", "CV", "238", App.SITE_URL+"flags/CV.png" ) );
            countryModelArrayList.add( new CountryModel( 39, "Cayman Islands (+1345)", "KY", "1345", App.SITE_URL+"flags/KY.png" ) );
            countryModelArrayList.add( new CountryModel( 40, "Central African Republic (+236)", "CF", "236", App.SITE_URL+"flags/CF.png" ) );
            countryModelArrayList.add( new CountryModel( 41, "Chad (+235)", "TD", "235", App.SITE_URL+"flags/TD.png" ) );
            countryModelArrayList.add( new CountryModel( 42, "Chile (+56)", "CL", "56", App.SITE_URL+"flags/CL.png" ) );
            countryModelArrayList.add( new CountryModel( 43, "China (+86)", "CN", "86", App.SITE_URL+"flags/CN.png" ) );
            countryModelArrayList.add( new CountryModel( 44, "Colombia (+57)", "CO", "57", App.SITE_URL+"flags/CO.png" ) );
            countryModelArrayList.add( new CountryModel( 45, "Comoros (+269)", "KM", "269", App.SITE_URL+"flags/KM.png" ) );
            countryModelArrayList.add( new CountryModel( 46, "Congo (+242)", "CG", "242", App.SITE_URL+"flags/CG.png" ) );
            countryModelArrayList.add( new CountryModel( 47, "Congo, the Democratic Republic of the (+243)", "CD", "243", App.SITE_URL+"flags/CD.png" ) );
            countryModelArrayList.add( new CountryModel( 48, "Cook Islands (+682)", "CK", "682", App.SITE_URL+"flags/CK.png" ) );
            countryModelArrayList.add( new CountryModel( 49, "Costa Rica (+506)", "CR", "506", App.SITE_URL+"flags/CR.png" ) );
            // Côte d'Ivoire at position 55 shares "CI" with Ivory Coast at position 231, so the
            // two-letter code is not unique either; only the position tells those rows apart.
            countryModelArrayList.add( new CountryModel( 50, "Côte d'Ivoire (+225)", "CI", "225", App.SITE_URL+"flags/CI.png" ) );
            countryModelArrayList.add( new CountryModel( 51, "Croatia (+385)", "HR", "385", App.SITE_URL+"flags/HR.png" ) );
            countryModelArrayList.add( new CountryModel( 52, "Cuba (+53)", "CU", "53", App.SITE_URL+"flags/CU.png" ) );
            countryModelArrayList.add( new CountryModel( 53, "Cyprus (+357)", "CY", "357", App.SITE_URL+"flags/CY.png" ) );
            countryModelArrayList.add( new CountryModel( 54, "Czech Republic (+420)", "CZ", "420", App.SITE_URL+"flags/CZ.png" ) );
            countryModelArrayList.add( new CountryModel( 55, "Denmark (+45)", "DK", "45", App.SITE_URL+"flags/DK.png" ) );
            countryModelArrayList.add( new CountryModel( 56, "Djibouti (+253)", "DJ", "253", App.SITE_URL+"flags/DJ.png" ) );
            countryModelArrayList.add( new CountryModel( 57, "Dominica (+1767)", "DM", "1767", App.SITE_URL+"flags/DM.png" ) );
            countryModelArrayList.add( new CountryModel( 58, "Dominican Republic (+1809)", "DO", "1809", App.SITE_URL+"flags/DO.png" ) );
            countryModelArrayList.add( new CountryModel( 59, "Ecuador (+593)", "EC", "593", App.SITE_URL+"flags/EC.png" ) );
            countryModelArrayList.add( new CountryModel( 60, "Egypt (+20)", "EG", "20", App.SITE_URL+"flags/EG.png" ) );
            countryModelArrayList.add( new CountryModel( 61, "El Salvador (+503)", "SV", "503", App.SITE_URL+"flags/SV.png" ) );
            countryModelArrayList.add( new CountryModel( 62, "Equatorial Guinea (+240)", "GQ", "240", App.SITE_URL+"flags/GQ.png" ) );
            countryModelArrayList.add( new CountryModel( 63, "Eritrea (+291)", "ER", "291", App.SITE_URL+"flags/ER.png" ) );
            countryModelArrayList.add( new CountryModel( 64, "Estonia (+372)", "EE", "372", App.SITE_URL+"flags/EE.png" ) );
            countryModelArrayList.add( new CountryModel( 65, "Ethiopia (+251)", "ET", "251", App.SITE_URL+"flags/ET.png" ) );
            countryModelArrayList.add( new CountryModel( 66, "Falkland Islands (Malvinas) (+500)", "FK", "500", App.SITE_URL+"flags/FK.png" ) );
            countryModelArrayList.add( new CountryModel( 67, "Faroe Islands (+298)", "FO", "298", App.SITE_URL+"flags/FO.png" ) );
            countryModelArrayList.add( new CountryModel( 68, "Fiji (+679)", "FJ", "679", App.SITE_URL+"flags/FJ.png" ) );
            countryModelArrayList.add( new CountryModel( 69, "Finland (+358)", "FI", "358", App.SITE_URL+"flags/FI.png" ) );
            // French Guiana follows Finland since France's 70 is in the leading group.
            countryModelArrayList.add( new CountryModel( 71, "French Guiana (+594)", "GF", "594", App.SITE_URL+"flags/GF.png" ) );
            countryModelArrayList.add( new CountryModel( 72, "French Polynesia (+689)", "PF", "689", App.SITE_URL+"flags/PF.png" ) );
            countryModelArrayList.add( new CountryModel( 73, "Gabon (+241)", "GA", "241", App.SITE_URL+"flags/GA.png" ) );
            countryModelArrayList.add( new CountryModel( 74, "Gambia (+220)", "GM", "220", App.SITE_URL+"flags/GM.png" ) );
            countryModelArrayList.add( new CountryModel( 75, "Georgia (+995)", "GE", "995", App.SITE_URL+"flags/GE.png" ) );
            // Ghana follows Georgia since Germany's 76 is in the leading group.
            countryModelArrayList.add( new CountryModel( 77, "Ghana (+233)", "GH", "233", App.SITE_URL+"flags/GH.png" ) );
            countryModelArrayList.add( new CountryModel( 78, "Gibraltar (+350)", "GI", "350", App.SITE_URL+"flags/GI.png" ) );
            countryModelArrayList.add( new CountryModel( 79, "Greece (+30)", "GR", "30", App.SITE_URL+"flags/GR.png" ) );
            countryModelArrayList.add( new CountryModel( 80, "Greenland (+299)", "GL", "299", App.SITE_URL+"flags/GL.png" ) );
            countryModelArrayList.add( new CountryModel( 81, "Grenada (+1473)", "GD", "1473", App.SITE_URL+"flags/GD.png" ) );
            countryModelArrayList.add( new CountryModel( 82, "Guadeloupe (+590)", "GP", "590", App.SITE_URL+"flags/GP.png" ) );
            countryModelArrayList.add( new CountryModel( 83, "Guam (+1671)", "GU", "1671", App.SITE_URL+"flags/GU.png" ) );
            countryModelArrayList.add( new CountryModel( 84, "Guatemala (+502)", "GT", "502", App.SITE_URL+"flags/GT.png" ) );
            countryModelArrayList.add( new CountryModel( 85, "Guinea (+224)", "GN", "224", App.SITE_URL+"flags/GN.png" ) );
            countryModelArrayList.add( new CountryModel( 86, "Guinea-Bissau (+245)", "GW", "245", App.SITE_URL+"flags/GW.png" ) );
            countryModelArrayList.add( new CountryModel( 87, "Guyana (+592)", "GY", "592", App.SITE_URL+"flags/GY.png" ) );
            countryModelArrayList.add( new CountryModel( 88, "Haiti (+509)", "HT", "509", App.SITE_URL+"flags/HT.png" ) );
            // The Vatican entry at position 92 carries "39", like Italy at position 7.
            countryModelArrayList.add( new CountryModel( 89, "Holy See (Vatican City State) (+39)", "VA", "39", App.SITE_URL+"flags/VA.png" ) );
            countryModelArrayList.add( new CountryModel( 90, "Honduras (+504)", "HN", "504", App.SITE_URL+"flags/HN.png" ) );
            countryModelArrayList.add( new CountryModel( 91, "Hong Kong (+852)", "HK", "852", App.SITE_URL+"flags/HK.png" ) );
            countryModelArrayList.add( new CountryModel( 92, "Hungary (+36)", "HU", "36", App.SITE_URL+"flags/HU.png" ) );
            countryModelArrayList.add( new CountryModel( 93, "Iceland (+354)", "IS", "354", App.SITE_URL+"flags/IS.png" ) );
            // India is position 97; passing 97 in makes the initial scroll target 95.
            countryModelArrayList.add( new CountryModel( 94, "India (+91)", "IN", "91", App.SITE_URL+"flags/IN.png" ) );
            countryModelArrayList.add( new CountryModel( 95, "Indonesia (+62)", "ID", "62", App.SITE_URL+"flags/ID.png" ) );
            countryModelArrayList.add( new CountryModel( 96, "iNum (+883)", "IP", "883", App.SITE_URL+"flags/IP.png" ) );
            countryModelArrayList.add( new CountryModel( 97, "Iran, Islamic Republic of (+98)", "IR", "98", App.SITE_URL+"flags/IR.png" ) );
            countryModelArrayList.add( new CountryModel( 98, "Iraq (+964)", "IQ", "964", App.SITE_URL+"flags/IQ.png" ) );
            countryModelArrayList.add( new CountryModel( 99, "Ireland (+353)", "IE", "353", App.SITE_URL+"flags/IE.png" ) );
            countryModelArrayList.add( new CountryModel( 100, "Israel (+972)", "IL", "972", App.SITE_URL+"flags/IL.png" ) );
            // Jamaica follows Israel because Italy's 101 is in the leading group.
            countryModelArrayList.add( new CountryModel( 102, "Jamaica (+1876)", "JM", "1876", App.SITE_URL+"flags/JM.png" ) );
            countryModelArrayList.add( new CountryModel( 103, "Japan (+81)", "JP", "81", App.SITE_URL+"flags/JP.png" ) );
            countryModelArrayList.add( new CountryModel( 104, "Jordan (+962)", "JO", "962", App.SITE_URL+"flags/JO.png" ) );
            // Kazakhstan at position 107 and Russian Federation at position 169 both use dialing
            // code "7".
            countryModelArrayList.add( new CountryModel( 105, "Kazakhstan (+7)", "KZ", "7", App.SITE_URL+"flags/KZ.png" ) );
            countryModelArrayList.add( new CountryModel( 106, "Kenya (+254)", "KE", "254", App.SITE_URL+"flags/KE.png" ) );
            countryModelArrayList.add( new CountryModel( 107, "Kiribati (+686)", "KI", "686", App.SITE_URL+"flags/KI.png" ) );
            countryModelArrayList.add( new CountryModel( 108, "Korea, Democratic People's Republic of (+850)", "KP", "850", App.SITE_URL+"flags/KP.png" ) );
            countryModelArrayList.add( new CountryModel( 109, "Korea, Republic of (+82)", "KR", "82", App.SITE_URL+"flags/KR.png" ) );
            countryModelArrayList.add( new CountryModel( 110, "Kuwait (+965)", "KW", "965", App.SITE_URL+"flags/KW.png" ) );
            countryModelArrayList.add( new CountryModel( 111, "Kyrgyzstan (+996)", "KG", "996", App.SITE_URL+"flags/KG.png" ) );
            countryModelArrayList.add( new CountryModel( 112, "Lao People's Democratic Republic (+856)", "LA", "856", App.SITE_URL+"flags/LA.png" ) );
            countryModelArrayList.add( new CountryModel( 113, "Latvia (+371)", "LV", "371", App.SITE_URL+"flags/LV.png" ) );
            countryModelArrayList.add( new CountryModel( 114, "Lebanon (+961)", "LB", "961", App.SITE_URL+"flags/LB.png" ) );
            countryModelArrayList.add( new CountryModel( 115, "Lesotho (+266)", "LS", "266", App.SITE_URL+"flags/LS.png" ) );
            countryModelArrayList.add( new CountryModel( 116, "Liberia (+231)", "LR", "231", App.SITE_URL+"flags/LR.png" ) );
            countryModelArrayList.add( new CountryModel( 117, "Libyan Arab Jamahiriya (+218)", "LY", "218", App.SITE_URL+"flags/LY.png" ) );
            countryModelArrayList.add( new CountryModel( 118, "Liechtenstein (+423)", "LI", "423", App.SITE_URL+"flags/LI.png" ) );
            countryModelArrayList.add( new CountryModel( 119, "Lithuania (+370)", "LT", "370", App.SITE_URL+"flags/LT.png" ) );
            countryModelArrayList.add( new CountryModel( 120, "Luxembourg (+352)", "LU", "352", App.SITE_URL+"flags/LU.png" ) );
            countryModelArrayList.add( new CountryModel( 121, "Macao (+853)", "MO", "853", App.SITE_URL+"flags/MO.png" ) );
            countryModelArrayList.add( new CountryModel( 122, "Macedonia, The Former Yugoslav Republic Of (+389)", "MK", "389", App.SITE_URL+"flags/MK.png" ) );
            countryModelArrayList.add( new CountryModel( 123, "Madagascar (+261)", "MG", "261", App.SITE_URL+"flags/MG.png" ) );
            countryModelArrayList.add( new CountryModel( 124, "Malawi (+265)", "MW", "265", App.SITE_URL+"flags/MW.png" ) );
            countryModelArrayList.add( new CountryModel( 125, "Malaysia (+60)", "MY", "60", App.SITE_URL+"flags/MY.png" ) );
            countryModelArrayList.add( new CountryModel( 126, "Maldives (+960)", "MV", "960", App.SITE_URL+"flags/MV.png" ) );
            countryModelArrayList.add( new CountryModel( 127, "Mali (+223)", "ML", "223", App.SITE_URL+"flags/ML.png" ) );
            countryModelArrayList.add( new CountryModel( 128, "Malta (+356)", "MT", "356", App.SITE_URL+"flags/MT.png" ) );
            countryModelArrayList.add( new CountryModel( 129, "Marshall Islands (+692)", "MH", "692", App.SITE_URL+"flags/MH.png" ) );
            // The first argument skips 130 here, between Marshall Islands at 129 and Mauritania at
            // 131; no entry carries 130.
            countryModelArrayList.add( new CountryModel( 131, "Mauritania (+222)", "MR", "222", App.SITE_URL+"flags/MR.png" ) );
            countryModelArrayList.add( new CountryModel( 132, "Mauritius (+230)", "MU", "230", App.SITE_URL+"flags/MU.png" ) );
            countryModelArrayList.add( new CountryModel( 133, "Mayotte (+262)", "YT", "262", App.SITE_URL+"flags/YT.png" ) );
            // Micronesia follows Mayotte since Mexico's 134 is in the leading group.
            countryModelArrayList.add( new CountryModel( 135, "Micronesia, Federated States of (+691)", "FM", "691", App.SITE_URL+"flags/FM.png" ) );
            countryModelArrayList.add( new CountryModel( 136, "Moldova, Republic of (+373)", "MD", "373", App.SITE_URL+"flags/MD.png" ) );
            countryModelArrayList.add( new CountryModel( 137, "Monaco (+377)", "MC", "377", App.SITE_URL+"flags/MC.png" ) );
            countryModelArrayList.add( new CountryModel( 138, "Mongolia (+976)", "MN", "976", App.SITE_URL+"flags/MN.png" ) );
            countryModelArrayList.add( new CountryModel( 139, "Montenegro (+382)", "ME", "382", App.SITE_URL+"flags/ME.png" ) );
            countryModelArrayList.add( new CountryModel( 140, "Montserrat (+1664)", "MS", "1664", App.SITE_URL+"flags/MS.png" ) );
            countryModelArrayList.add( new CountryModel( 141, "Morocco (+212)", "MA", "212", App.SITE_URL+"flags/MA.png" ) );
            countryModelArrayList.add( new CountryModel( 142, "Mozambique (+258)", "MZ", "258", App.SITE_URL+"flags/MZ.png" ) );
            countryModelArrayList.add( new CountryModel( 143, "Myanmar (+95)", "MM", "95", App.SITE_URL+"flags/MM.png" ) );
            countryModelArrayList.add( new CountryModel( 144, "Namibia (+264)", "NA", "264", App.SITE_URL+"flags/NA.png" ) );
            countryModelArrayList.add( new CountryModel( 145, "Nauru (+674)", "NR", "674", App.SITE_URL+"flags/NR.png" ) );
            countryModelArrayList.add( new CountryModel( 146, "Nepal (+977)", "NP", "977", App.SITE_URL+"flags/NP.png" ) );
            countryModelArrayList.add( new CountryModel( 147, "Netherlands (+31)", "NL", "31", App.SITE_URL+"flags/NL.png" ) );
            countryModelArrayList.add( new CountryModel( 148, "New Caledonia (+687)", "NC", "687", App.SITE_URL+"flags/NC.png" ) );
            countryModelArrayList.add( new CountryModel( 149, "New Zealand (+64)", "NZ", "64", App.SITE_URL+"flags/NZ.png" ) );
            countryModelArrayList.add( new CountryModel( 150, "Nicaragua (+505)", "NI", "505", App.SITE_URL+"flags/NI.png" ) );
            countryModelArrayList.add( new CountryModel( 151, "Niger (+227)", "NE", "227", App.SITE_URL+"flags/NE.png" ) );
            countryModelArrayList.add( new CountryModel( 152, "Nigeria (+234)", "NG", "234", App.SITE_URL+"flags/NG.png" ) );
            countryModelArrayList.add( new CountryModel( 153, "Niue (+683)", "NU", "683", App.SITE_URL+"flags/NU.png" ) );
            countryModelArrayList.add( new CountryModel( 154, "Northern Mariana Islands (+1670)", "MP", "1670", App.SITE_URL+"flags/MP.png" ) );
            countryModelArrayList.add( new CountryModel( 155, "Norway (+47)", "NO", "47", App.SITE_URL+"flags/NO.png" ) );
            countryModelArrayList.add( new CountryModel( 156, "Oman (+968)", "OM", "968", App.SITE_URL+"flags/OM.png" ) );
            countryModelArrayList.add( new CountryModel( 157, "Pakistan (+92)", "PK", "92", App.SITE_URL+"flags/PK.png" ) );
            countryModelArrayList.add( new CountryModel( 158, "Palau (+680)", "PW", "680", App.SITE_URL+"flags/PW.png" ) );
            // The first argument skips 159 between Palau and Panama.
            countryModelArrayList.add( new CountryModel( 160, "Panama (+507)", "PA", "507", App.SITE_URL+"flags/PA.png" ) );
            countryModelArrayList.add( new CountryModel( 161, "Papua New Guinea (+675)", "PG", "675", App.SITE_URL+"flags/PG.png" ) );
            countryModelArrayList.add( new CountryModel( 162, "Paraguay (+595)", "PY", "595", App.SITE_URL+"flags/PY.png" ) );
            countryModelArrayList.add( new CountryModel( 163, "Peru (+51)", "PE", "51", App.SITE_URL+"flags/PE.png" ) );
            countryModelArrayList.add( new CountryModel( 164, "Philippines (+63)", "PH", "63", App.SITE_URL+"flags/PH.png" ) );
            countryModelArrayList.add( new CountryModel( 165, "Poland (+48)", "PL", "48", App.SITE_URL+"flags/PL.png" ) );
            countryModelArrayList.add( new CountryModel( 166, "Portugal (+351)", "PT", "351", App.SITE_URL+"flags/PT.png" ) );
            // Puerto Rico at position 166 is a third entry with dialing code "1".
            countryModelArrayList.add( new CountryModel( 167, "Puerto Rico (+1)", "PR", "1", App.SITE_URL+"flags/PR.png" ) );
            countryModelArrayList.add( new CountryModel( 168, "Qatar (+974)", "QA", "974", App.SITE_URL+"flags/QA.png" ) );
            // The first argument skips 169 between Qatar and Romania.
            countryModelArrayList.add( new CountryModel( 170, "Romania (+40)", "RO", "40", App.SITE_URL+"flags/RO.png" ) );
            countryModelArrayList.add( new CountryModel( 171, "Russian Federation (+7)", "RU", "7", App.SITE_URL+"flags/RU.png" ) );
            countryModelArrayList.add( new CountryModel( 172, "Rwanda (+250)", "RW", "250", App.SITE_URL+"flags/RW.png" ) );
            countryModelArrayList.add( new CountryModel( 173, "Saint Helena (+290)", "SH", "290", App.SITE_URL+"flags/SH.png" ) );
            countryModelArrayList.add( new CountryModel( 174, "Saint Lucia (+1758)", "LC", "1758", App.SITE_URL+"flags/LC.png" ) );
            countryModelArrayList.add( new CountryModel( 175, "Saint Pierre and Miquelon (+508)", "PM", "508", App.SITE_URL+"flags/PM.png" ) );
            countryModelArrayList.add( new CountryModel( 176, "Saint Vincent and the Grenadines (+1784)", "VC", "1784", App.SITE_URL+"flags/VC.png" ) );
            countryModelArrayList.add( new CountryModel( 177, "Samoa (+685)", "WS", "685", App.SITE_URL+"flags/WS.png" ) );
            countryModelArrayList.add( new CountryModel( 178, "San Marino (+378)", "SM", "378", App.SITE_URL+"flags/SM.png" ) );
            countryModelArrayList.add( new CountryModel( 179, "Sao Tome and Principe (+239)", "ST", "239", App.SITE_URL+"flags/ST.png" ) );
            countryModelArrayList.add( new CountryModel( 180, "Saudi Arabia (+966)", "SA", "966", App.SITE_URL+"flags/SA.png" ) );
            countryModelArrayList.add( new CountryModel( 181, "Senegal (+221)", "SN", "221", App.SITE_URL+"flags/SN.png" ) );
            // Serbia at position 180 shares "381" with Kosovo at position 233.
            countryModelArrayList.add( new CountryModel( 182, "Serbia (+381)", "RS", "381", App.SITE_URL+"flags/RS.png" ) );
            countryModelArrayList.add( new CountryModel( 183, "Seychelles (+248)", "SC", "248", App.SITE_URL+"flags/SC.png" ) );
            countryModelArrayList.add( new CountryModel( 184, "Sierra Leone (+232)", "SL", "232", App.SITE_URL+"flags/SL.png" ) );
            countryModelArrayList.add( new CountryModel( 185, "Singapore (+65)", "SG", "65", App.SITE_URL+"flags/SG.png" ) );
            countryModelArrayList.add( new CountryModel( 186, "Slovakia (+421)", "SK", "421", App.SITE_URL+"flags/SK.png" ) );
            countryModelArrayList.add( new CountryModel( 187, "Slovenia (+386)", "SI", "386", App.SITE_URL+"flags/SI.png" ) );
            countryModelArrayList.add( new CountryModel( 188, "Solomon Islands (+677)", "SB", "677", App.SITE_URL+"flags/SB.png" ) );
            countryModelArrayList.add( new CountryModel( 189, "Somalia (+252)", "SO", "252", App.SITE_URL+"flags/SO.png" ) );
            countryModelArrayList.add( new CountryModel( 190, "South Africa (+27)", "ZA", "27", App.SITE_URL+"flags/ZA.png" ) );
            // The first argument skips 191 between South Africa and Spain.
            countryModelArrayList.add( new CountryModel( 192, "Spain (+34)", "ES", "34", App.SITE_URL+"flags/ES.png" ) );
            countryModelArrayList.add( new CountryModel( 193, "Sri Lanka (+94)", "LK", "94", App.SITE_URL+"flags/LK.png" ) );
            countryModelArrayList.add( new CountryModel( 194, "Sudan (+249)", "SD", "249", App.SITE_URL+"flags/SD.png" ) );
            countryModelArrayList.add( new CountryModel( 195, "Suriname (+597)", "SR", "597", App.SITE_URL+"flags/SR.png" ) );
            countryModelArrayList.add( new CountryModel( 196, "Swaziland (+268)", "SZ", "268", App.SITE_URL+"flags/SZ.png" ) );
            countryModelArrayList.add( new CountryModel( 197, "Sweden (+46)", "SE", "46", App.SITE_URL+"flags/SE.png" ) );
            countryModelArrayList.add( new CountryModel( 198, "Switzerland (+41)", "CH", "41", App.SITE_URL+"flags/CH.png" ) );
            countryModelArrayList.add( new CountryModel( 199, "Syrian Arab Republic (+963)", "SY", "963", App.SITE_URL+"flags/SY.png" ) );
            countryModelArrayList.add( new CountryModel( 200, "Taiwan, Province of China (+886)", "TW", "886", App.SITE_URL+"flags/TW.png" ) );
            countryModelArrayList.add( new CountryModel( 201, "Tajikistan (+992)", "TJ", "992", App.SITE_URL+"flags/TJ.png" ) );
            countryModelArrayList.add( new CountryModel( 202, "Tanzania, United Republic of (+255)", "TZ", "255", App.SITE_URL+"flags/TZ.png" ) );
            countryModelArrayList.add( new CountryModel( 203, "Thailand (+66)", "TH", "66", App.SITE_URL+"flags/TH.png" ) );
            countryModelArrayList.add( new CountryModel( 204, "Timor-Leste (+670)", "TL", "670", App.SITE_URL+"flags/TL.png" ) );
            countryModelArrayList.add( new CountryModel( 205, "Togo (+228)", "TG", "228", App.SITE_URL+"flags/TG.png" ) );
            countryModelArrayList.add( new CountryModel( 206, "Tokelau (+690)", "TK", "690", App.SITE_URL+"flags/TK.png" ) );
            countryModelArrayList.add( new CountryModel( 207, "Tonga (+676)", "TO", "676", App.SITE_URL+"flags/TO.png" ) );
            countryModelArrayList.add( new CountryModel( 208, "Trinidad and Tobago  (+1868)", "TT", "1868", App.SITE_URL+"flags/TT.png" ) );
            countryModelArrayList.add( new CountryModel( 209, "Tunisia (+216)", "TN", "216", App.SITE_URL+"flags/TN.png" ) );
            countryModelArrayList.add( new CountryModel( 210, "Turkey (+90)", "TR", "90", App.SITE_URL+"flags/TR.png" ) );
            countryModelArrayList.add( new CountryModel( 211, "Turkmenistan (+993)", "TM", "993", App.SITE_URL+"flags/TM.png" ) );
            countryModelArrayList.add( new CountryModel( 212, "Turks and Caicos Islands (+1649)", "TC", "1649", App.SITE_URL+"flags/TC.png" ) );
            countryModelArrayList.add( new CountryModel( 213, "Tuvalu (+688)", "TV", "688", App.SITE_URL+"flags/TV.png" ) );
            countryModelArrayList.add( new CountryModel( 214, "Uganda (+256)", "UG", "256", App.SITE_URL+"flags/UG.png" ) );
            countryModelArrayList.add( new CountryModel( 215, "Ukraine (+380)", "UA", "380", App.SITE_URL+"flags/UA.png" ) );
            countryModelArrayList.add( new CountryModel( 216, "United Arab Emirates (+971)", "AE", "971", App.SITE_URL+"flags/AE.png" ) );
            // Uruguay follows United Arab Emirates because 217 and 218 went to the United Kingdom
            // and United States at the top.
            countryModelArrayList.add( new CountryModel( 219, "Uruguay (+598)", "UY", "598", App.SITE_URL+"flags/UY.png" ) );
            countryModelArrayList.add( new CountryModel( 220, "Uzbekistan (+998)", "UZ", "998", App.SITE_URL+"flags/UZ.png" ) );
            countryModelArrayList.add( new CountryModel( 221, "Vanuatu (+678)", "VU", "678", App.SITE_URL+"flags/VU.png" ) );
            countryModelArrayList.add( new CountryModel( 222, "Venezuela (+58)", "VE", "58", App.SITE_URL+"flags/VE.png" ) );
            countryModelArrayList.add( new CountryModel( 223, "Vietnam (+84)", "VN", "84", App.SITE_URL+"flags/VN.png" ) );
            // This entry at position 219 shares "VG", "1284" and the resulting flag URL with the
            // entry at position 226.
            countryModelArrayList.add( new CountryModel( 224, "Virgin Islands, British (+1284)", "VG", "1284", App.SITE_URL+"flags/VG.png" ) );
            countryModelArrayList.add( new CountryModel( 225, "Virgin Islands, U.S. (+1340)", "VI", "1340", App.SITE_URL+"flags/VI.png" ) );
            countryModelArrayList.add( new CountryModel( 226, "Wallis and Futuna (+681)", "WF", "681", App.SITE_URL+"flags/WF.png" ) );
            countryModelArrayList.add( new CountryModel( 227, "Yemen (+967)", "YE", "967", App.SITE_URL+"flags/YE.png" ) );
            countryModelArrayList.add( new CountryModel( 228, "Zambia (+260)", "ZM", "260", App.SITE_URL+"flags/ZM.png" ) );
            // Zimbabwe at position 224 ends the main run.
            countryModelArrayList.add( new CountryModel( 229, "Zimbabwe (+263)", "ZW", "263", App.SITE_URL+"flags/ZW.png" ) );
            // From here to the end, entries are appended after Zimbabwe without following name
            // order, with first arguments 230 to 243; this block fills positions 225 to 238.
            countryModelArrayList.add( new CountryModel( 230, "British Indian Ocean Territory(+246)", "IO", "246", App.SITE_URL+"flags/IO.png" ) );
            countryModelArrayList.add( new CountryModel( 231, "British Virgin Islands(+1284)", "VG", "1284", App.SITE_URL+"flags/VG.png" ) );
            // Christmas Island at 227 and Cocos (Keeling) Islands at 228 reuse Australia's "61".
            countryModelArrayList.add( new CountryModel( 232, "Christmas Island(+61)", "CX", "61", App.SITE_URL+"flags/CX.png" ) );
            countryModelArrayList.add( new CountryModel( 233, "Cocos (Keeling) Islands(+61)", "CC", "61", App.SITE_URL+"flags/CC.png" ) );
            // Gaza Strip at position 229 and West Bank at 238 both use "970".
            countryModelArrayList.add( new CountryModel( 234, "Gaza Strip(+970)", "GZ", "970", App.SITE_URL+"flags/GZ.png" ) );
            countryModelArrayList.add( new CountryModel( 235, "Isle of Man(+44)", "IM", "44", App.SITE_URL+"flags/IM.png" ) );
            // Ivory Coast at position 231 repeats the two-letter code, dialing code and flag URL
            // of Côte d'Ivoire at 55.
            countryModelArrayList.add( new CountryModel( 236, "Ivory Coast(+225)", "CI", "225", App.SITE_URL+"flags/CI.png" ) );
            countryModelArrayList.add( new CountryModel( 237, "Jersey(+44)", "JE", "44", App.SITE_URL+"flags/JE.png" ) );
            countryModelArrayList.add( new CountryModel( 238, "Kosovo(+381)", "KV", "381", App.SITE_URL+"flags/KV.png" ) );
            countryModelArrayList.add( new CountryModel( 239, "Pitcairn Islands(+870)", "PN", "870", App.SITE_URL+"flags/PN.png" ) );
            // Saint Barthelemy at position 235 shares "590" with Guadeloupe at position 85.
            countryModelArrayList.add( new CountryModel( 240, "Saint Barthelemy(+590)", "BL", "590", App.SITE_URL+"flags/BL.png" ) );
            countryModelArrayList.add( new CountryModel( 241, "Saint Kitts and Nevis(+1869)", "KN", "1869", App.SITE_URL+"flags/KN.png" ) );
            // Svalbard at position 237 shares "47" with Norway at position 155.
            countryModelArrayList.add( new CountryModel( 242, "Svalbard(+47)", "SJ", "47", App.SITE_URL+"flags/SJ.png" ) );
            // Last entry, position 238; the list ends with 239 entries, so valid values for the
            // extra run from 0 to 238.
            countryModelArrayList.add( new CountryModel( 243, "West Bank(+970)", "WE", "970", App.SITE_URL+"flags/WE.png" ) );
        }
        // Returns the shared instance itself on every call, so any change a caller makes to it
        // affects every later reader.
        return countryModelArrayList;
    }
}

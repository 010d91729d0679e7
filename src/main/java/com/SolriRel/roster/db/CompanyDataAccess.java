/*
 * Loads the company list shipped as the "CompanyList" asset and answers lookups against it.
 * copyCompanyListFile copies the asset into the app's files directory once. getCompanies then
 * parses that copy as JSON into Company objects, and each lookup re-reads and re-parses the file
 * on every call. Until the copy exists, getCompanies returns an empty list, so the lookups find
 * nothing. Two static helpers map a company ID to fixed organisation strings.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.text.TextUtils;

import com.SolriRel.roster.R;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class CompanyDataAccess {

    /**
     * Supplies the files directory, the assets and the string resources.
     */
    private Context context;

    public CompanyDataAccess(Context context) {
        this.context = context;
    }

    public void copyCompanyListFile() throws IOException {
        File companyListFile = new File(context.getFilesDir(),
                "CompanyList");
        // The copy is skipped when the file already exists, so a changed asset never replaces an
        // earlier copy.
        if (!companyListFile.exists()) // file not exist or can not access
        {
            InputStream in = context.getAssets().open("CompanyList");
            try {
                OutputStream out = new FileOutputStream(
                        context.getFilesDir() + "/CompanyList");
                try {
                    // copy the asset into the files directory through a buffer
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; each pass writes only
                    // the len bytes actually read.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The nested finally blocks close the output and then the input, even when the
                    // copy throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Maps four known company IDs to organisation strings; for example, "HLX" gives
     * "ou=HLFL,o=Konzern". Any other ID, including null, returns the empty string.
     */
    public static String getCompanyCodeofOpsMan(Company comp) {

        String strOrgOpsM = "";
        if ("TFL".equals(comp.getCompanyID())) {
            strOrgOpsM = "ou=TFL,o=Konzern";
        } else if ("HLX".equals(comp.getCompanyID())) {
            strOrgOpsM = "ou=HLFL,o=Konzern";
        } else if ("JAF".equals(comp.getCompanyID())) {
            strOrgOpsM = "ou=JAF,o=Konzern";
        } else if ("HH-Int".equals(comp.getCompanyID())) {
            strOrgOpsM = "ou=HH-Int,o=Konzern";
        }
        return strOrgOpsM;
    }

    /**
     * All four recognised IDs yield the same address, and any other ID returns the empty string.
     */
    public static String getCompanyOrgOpsMan(Company comp) {
        String strOrgOpsHrefM = "";
        if ("TFL".equals(comp.getCompanyID())) {
            strOrgOpsHrefM = "https://intranet.portal.example/authsrv.login/login.asp?org=%2Fawca%2Ffg%2Easp%3Fid%3Dbqpu";
        } else if ("HLX".equals(comp.getCompanyID())) {
            strOrgOpsHrefM = "https://intranet.portal.example/authsrv.login/login.asp?org=%2Fawca%2Ffg%2Easp%3Fid%3Dbqpu";
        } else if ("JAF".equals(comp.getCompanyID())) {
            strOrgOpsHrefM = "https://intranet.portal.example/authsrv.login/login.asp?org=%2Fawca%2Ffg%2Easp%3Fid%3Dbqpu";
        } else if ("HH-Int".equals(comp.getCompanyID())) {
            strOrgOpsHrefM = "https://intranet.portal.example/authsrv.login/login.asp?org=%2Fawca%2Ffg%2Easp%3Fid%3Dbqpu";
        }
        return strOrgOpsHrefM;
    }

    public ArrayList<Company> getCompanies() throws IOException {
        ArrayList<Company> list = new ArrayList<Company>();

        File companyListFile = new File(context.getFilesDir(),
                "CompanyList");

        // A missing file yields an empty list rather than an exception.
        if (companyListFile.exists())
        {
            Company[] listCompanyArr;
            Gson gson = new Gson();
            // The whole file is read as UTF-8 and then parsed. getAsJsonObject throws if the root
            // is not a JSON object.
            String jsonStr = FileUtils.readFileToString(companyListFile, "UTF-8");
            JsonElement rootTag = new JsonParser().parse(jsonStr);
            if (rootTag != null) {
                // Presence is checked with the key from the string resource, but the array is read
                // with the literal key "companies", so both must name the same key. If the key is
                // absent, the list stays empty.
                if (rootTag.getAsJsonObject().has(
                        context.getString(R.string.json_element_companies))) {
                    JsonElement childrenTag = rootTag.getAsJsonObject()
                            .get("companies").getAsJsonArray();
                    // Gson maps each element of the JSON array onto one Company.
                    listCompanyArr = gson.fromJson(childrenTag,
                            Company[].class);
                    list = new ArrayList<Company>(Arrays.asList(listCompanyArr));
                }
            }

        }
        return list;
    }

    /**
     * Returns the controller of the first company whose name equals companyName. It returns ""
     * when none matches or the file cannot be read. companyName must be non-null, because equals
     * is called on it.
     */
    public String getPortaltypeByCompanyName(String companyName) {
        ArrayList<Company> listCompany;
        try {
            listCompany = getCompanies();
            for (Company c : listCompany) {
                if (companyName.equals(c.getCompanyName())) {
                    return c.getController();

                }
            }

        } catch (IOException e) {
            // The read failure is only printed, and the method then falls through to return "".
            e.printStackTrace();
        }

        return "";
    }

    public Company getCompanyByID(String id) throws IOException {
        Company itemComp = new Company();
        // A null or empty id returns a blank Company without reading the file. The same blank is
        // returned when no ID matches, and the first match wins.
        if (TextUtils.isEmpty(id)) {
            return itemComp;
        }
        ArrayList<Company> listCompany = getCompanies();
        if (listCompany.size() > 0) {
            for (Company comp : listCompany) {
                if (comp.getCompanyID().equals(id)) {
                    itemComp = comp;
                    break;
                }
            }
        }
        return itemComp;
    }

    public Company getCompanyByName(String companyName) throws IOException {
        Company itemComp = new Company();
        // companyName must be non-null, because isEmpty is called on it directly. An empty name
        // returns a blank Company.
        if (companyName.isEmpty()) {
            return itemComp;
        }
        ArrayList<Company> listCompany = getCompanies();
        if (listCompany.size() > 0) {
            for (Company comp : listCompany) {
                if (comp.getCompanyName().equals(companyName)) {
                    itemComp = comp;
                    break;
                }
            }
        }
        return itemComp;
    }
}

/*
 * Searches the remote service for practices by location or by keyword. Each reply entry becomes a
 * Physician: contact and location fields are copied, and boolean flag keys are mapped to readable
 * specialty and service labels. Both searches fill the shared physicianList field through
 * retrievePhysicians, so getPhysicianList returns the last result. The label tables are static but
 * are filled by the private constructor, so getInstance must run before the static
 * setPhysicianFromData is used.
 */
package com.drarirex.services;

import com.drarirex.data.Physician;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhysiciansManager {
    /**
     * Kilometres-to-miles factor: 10 km times 0.621371192 is about 6.21 miles.
     */
    public static final double MILES = 0.621371192;

    private static PhysiciansManager instance;
    /**
     * Static tables from reply flag key to display label. The constructor fills them, and both
     * parsers look up every reply key in them.
     */
    private static Map<String, String> specialties, services;
    private static String CMD_FIND_WITH_COORDINATE = "physician.find_all_by_location",
            CMD_FIND_WITH_KEYWORD = "physician.find_all_by_keyword";
    /**
     * Keeps the last raw reply from either search; each call overwrites it.
     */
    private Map<String, Object> response;
    private BRIVERENManager wsManager;
    /**
     * Rebuilt by each search and read back by getPhysicianList. After an error it may still hold
     * entries parsed before the failure, while the search method itself returns a new empty list.
     */
    private ArrayList<Physician> physicianList;

    private  PhysiciansManager() {
        wsManager = BRIVERENManager.getInstance();
        init();
    }

    /**
     * Some labels differ from their keys (photo_rejuvenation becomes Rejuvenation), so a label
     * cannot be derived from its key.
     */
    private void init() {
        specialties = new HashMap<>();
        specialties.put("general_dermatology", "General dermatology");
        specialties.put("cosmetic_dermatology", "Cosmetic dermatology");
        specialties.put("plastic_surgery", "Plastic surgery");

        services = new HashMap<String, String>();
        services.put("laser_skin_tightening", "Laser Skin Tightening");
        services.put("photo_rejuvenation", "Rejuvenation");
        services.put("hyper_pigmentation", "Hyper-Pigmentation");
        services.put("non_ablative_treatments", "Non-ablative Treatments");
        services.put("ablative_treatments", "Ablative treatments");
        services.put("vascular_conditions", "Vascular Conditions");
        services.put("sclerotherapy", "Sclerotherapy");
        services.put("laser_hair_removal", "Laser Hair Removal");
        services.put("laser_tattoo_removal", "Laser Tattoo Removal");
        services.put("laser_scar_treatment", "Laser Scar Treatment");
        services.put("acne_treatment", "Acne Treatments");
        services.put("body_contouring", "Body Contouring/Cellulite");
        services.put("dermaplane", "Dermaplane");
        services.put("jetpeel", "Jetpeel");
        services.put("dermasweep", "Dermasweep");

    }

    public static PhysiciansManager getInstance() {
        if (instance == null) {
            instance = new PhysiciansManager();
        }
        return instance;
    }

    public ArrayList<Physician> getPhysiciansByCoord(Object[] parameters) {
        response = (Map<String, Object>) wsManager.makeCall(CMD_FIND_WITH_COORDINATE, parameters);
        ArrayList<Physician> list;
        try {
            // A fresh list is assigned before parsing, so results from an earlier search never mix
            // with this one.
            physicianList = new ArrayList<>(); //empty array list
            // A null reply, a missing return entry or a non-string field of a cast type throws
            // here, and the caller gets a new empty list instead.
            retrievePhysicians((Object[]) response.get("return"));
            list = physicianList;
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();//empty error, return array list
        }
        return list;
    }

    /**
     * Same flow as the coordinate search, with the keyword as the only parameter.
     */
    public ArrayList<Physician> getPhysiciansByKeyword(String search) {
        response = (Map<String, Object>) wsManager.makeCall(CMD_FIND_WITH_KEYWORD, new Object[]{search});
        ArrayList<Physician> list;
        try {
            physicianList = new ArrayList<>();
            retrievePhysicians((Object[]) response.get("return"));
            list = physicianList;
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();//empty error, return array list
        }
        return list;
    }

    private void retrievePhysicians(Object[] physicians) {
        ArrayList<String> physicianSpecialties;
        ArrayList<String> physicianServices;
        for (Object obj : physicians) {
            Map<String, Object> data = (Map<String, Object>) obj;
            Physician physician = new Physician();
            // Each field is copied only when its key is present. id, physicians and zip go through
            // toString, so numeric values are accepted. The other fields must already be strings,
            // or the whole search fails.
            if (data.containsKey("id")) physician.setId(data.get("id").toString());
            if (data.containsKey("practice_name")) physician.setName((String) data.get("practice_name"));
            if (data.containsKey("physicians")) physician.setMembers(data.get("physicians").toString());
            if (data.containsKey("contact_name")) physician.setContactName((String) data.get("contact_name"));
            if (data.containsKey("street")) physician.setStreet((String) data.get("street"));
            if (data.containsKey("suite_number")) physician.setSuiteNumber((String) data.get("suite_number"));
            if (data.containsKey("zip")) physician.setZipCode(data.get("zip").toString());
            if (data.containsKey("city")) physician.setCity((String) data.get("city"));
            if (data.containsKey("state")) physician.setState((String) data.get("state"));
            if (data.containsKey("phone")) physician.setPhone((String) data.get("phone"));
            if (data.containsKey("distance")) physician.setDistance((String) data.get("distance"));
            if (data.containsKey("latitude")) physician.setLatitude((String) data.get("latitude"));
            if (data.containsKey("longitude")) physician.setLongitude((String) data.get("longitude"));

            physicianSpecialties = new ArrayList<>();
            physicianServices = new ArrayList<>();

            try {
                // A key found in the specialty table is never also checked against the services
                // table. A flag counts when its text is "true" in any case, so both Boolean true
                // and the string "TRUE" qualify.
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    if (specialties.containsKey(entry.getKey())) {
                        if (entry.getValue().toString().toLowerCase().equals("true")) {
                            physicianSpecialties.add(specialties.get(entry.getKey()));
                        }
                    } else {
                        if (services.containsKey(entry.getKey())) {
                            if (entry.getValue().toString().toLowerCase().equals("true")) {
                                physicianServices.add(services.get(entry.getKey()));
                            }
                        }
                    }
                }
                physician.setSpecialties(physicianSpecialties);
                physician.setServices(physicianServices);

                // The physician is added only after its flags parse. A null flag value throws
                // inside this try and drops just that entry while the loop continues.
                physicianList.add(physician);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds a single Physician from one data map without touching physicianList. Unlike the
     * search parser, it reads the zip from "postcode" and skips suite_number. It also requires
     * flag values to be Boolean, so a string flag throws ClassCastException and a null flag throws
     * NullPointerException to the caller.
     */
    public static Physician setPhysicianFromData(Map<String, Object> data) {
        ArrayList<String> physicianSpecialties;
        ArrayList<String> physicianServices;
        Physician physician = new Physician();
        if (data.containsKey("id")) physician.setId(data.get("id").toString());
        if (data.containsKey("practice_name")) physician.setName((String) data.get("practice_name"));
        if (data.containsKey("physicians")) physician.setMembers(data.get("physicians").toString());
        if (data.containsKey("contact_name")) physician.setContactName((String) data.get("contact_name"));
        if (data.containsKey("street")) physician.setStreet((String) data.get("street"));
        if (data.containsKey("postcode")) physician.setZipCode((String)data.get("postcode"));
        if (data.containsKey("city")) physician.setCity((String) data.get("city"));
        if (data.containsKey("state")) physician.setState((String) data.get("state"));
        if (data.containsKey("phone")) physician.setPhone((String) data.get("phone"));
        if (data.containsKey("distance")) physician.setDistance((String) data.get("distance"));
        if (data.containsKey("latitude")) physician.setLatitude((String) data.get("latitude"));
        if (data.containsKey("longitude")) physician.setLongitude((String) data.get("longitude"));

        physicianSpecialties = new ArrayList<>();
        physicianServices = new ArrayList<>();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (specialties.containsKey(entry.getKey())) {
                if ((boolean)entry.getValue() == true) {
                    physicianSpecialties.add(specialties.get(entry.getKey()));
                }
            } else {
                if (services.containsKey(entry.getKey())) {
                    if ((boolean)entry.getValue() == true) {
                        physicianServices.add(services.get(entry.getKey()));
                    }
                }
            }
        }
        physician.setSpecialties(physicianSpecialties);
        physician.setServices(physicianServices);


        return physician;
    }


    //GETTER

    public ArrayList<Physician> getPhysicianList() {
        // Returns the list object itself. A later search assigns a new list, so it changes what
        // this getter returns but leaves a list already handed out as it was.
        return physicianList;
    }

}

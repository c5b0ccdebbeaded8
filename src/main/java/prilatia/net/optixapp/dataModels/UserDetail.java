/*
 * Profile details of one user, built up field by field after construction with a fixed userId.
 * Text fields start empty, teams starts as an empty list, and homeLocationId starts at -1. Skills
 * are kept private as one comma-separated text. setSkills cleans that text on the way in, and
 * getSkillsAsList turns it into separate trimmed entries.
 */
package prilatia.net.optixapp.dataModels;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.teams.model.Organization;

public class UserDetail {
    public final int userId;
    public String name = "";
    public String surname = "";
    public String title = "";
    public String bio = "";
    public String company = "";
    public String email = "";
    public String phone = "";
    public String city = "";
    public String country = "";
    public String linkedin = "";
    public String termsVersion = "";
    public String image = "";
    public String roundImage = "";
    public String largeImage = "";
    public String largeImageTwoTimes = "";
    public String xlargeImage = "";
    public String xlargeImageTwoTimes = "";
    public List<Organization> teams = new ArrayList<>();
    /** The member's home location at the venue, -1 for none. */
    public int homeLocationId = -1;
    private String skills = "";

    public UserDetail(int userId) {
        this.userId = userId;
    }

    public String getSkills() {
        return skills;
    }

    /** Skills travel as one comma-separated text; a JSON null arrives as "null" and means none. */
    public void setSkills(String skills) {
        // Both null and the literal text "null" become "", so skills is never null when
        // getSkillsAsList splits it.
        this.skills = skills == null || skills.equals("null") ? "" : skills;
    }

    public List<String> getSkillsAsList() {
        List<String> list = new ArrayList<>();
        // "Java, , Kotlin" splits into "Java", " " and " Kotlin", and the blank piece is skipped,
        // giving [Java, Kotlin]. An empty skills text yields an empty list.
        for (String skill : skills.split(",")) {
            if (!skill.trim().isEmpty()) {
                list.add(skill.trim());
            }
        }
        return list;
    }
}

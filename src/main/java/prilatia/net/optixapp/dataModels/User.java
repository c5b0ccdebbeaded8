/*
 * A plain user record that Android can pass between components as a Parcel. String fields start
 * empty, and memberId and status start at -1. writeToParcel writes userId and memberId first, then
 * the ten strings as one array, then status and the nullable anonymity flag. CREATOR reads them
 * back in exactly that order, and a mismatch would put values into the wrong fields. Two static
 * helpers work on raw values: one tests a photo path, and one breaks a full name into words.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    public int userId;
    public int memberId = -1;
    public String firstname = "";
    public String lastname = "";
    public String email = "";
    public String title = "";
    public String city = "";
    public String imagePath = "";
    public String imageLgPath = "";
    public String imageXLgPath = "";
    public String phone = "";
    public String company = "";
    public int status = -1;
    /**
     * The flag is a boxed Boolean, so it can be null. writeValue and readValue carry null through
     * the Parcel unchanged.
     */
    public Boolean memberAnonymity;

    public User(int userId) {
        this.userId = userId;
    }

    public String getFullName() {
        // Trimming covers a missing half: firstname "Ana" with lastname "" gives "Ana " and then
        // "Ana", with no stray space.
        return (firstname + " " + lastname).trim();
    }

    /** A user without an uploaded picture has an empty path or the server's default image. */
    public static boolean isUsingDefaultPhoto(String path) {
        // The path matches on the substring "default" anywhere, so ".../default_avatar.png"
        // counts. Null, empty and whitespace-only paths count as well.
        return path == null || path.trim().isEmpty() || path.contains("default");
    }

    /** The words of a full name, or null when it holds none. */
    public static String[] splitFullName(String fullName) {
        if (fullName == null || fullName.trim().isEmpty()) {
            return null;
        }
        // The text is trimmed first, so no empty word appears: "  Ana   Maria " splits into
        // ["Ana", "Maria"].
        return fullName.trim().split("\\s+");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(memberId);
        // createFromParcel reads this array by index. Adding or moving a string means changing
        // both places together.
        dest.writeStringArray(new String[]{firstname, lastname, email, title, city, imagePath, imageLgPath, imageXLgPath, phone, company});
        dest.writeInt(status);
        dest.writeValue(memberAnonymity);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // The reads follow the write order: userId, memberId, the string array, status, then
            // memberAnonymity.
            User user = new User(in.readInt());
            user.memberId = in.readInt();
            String[] texts = in.createStringArray();
            user.firstname = texts[0];
            user.lastname = texts[1];
            user.email = texts[2];
            user.title = texts[3];
            user.city = texts[4];
            user.imagePath = texts[5];
            user.imageLgPath = texts[6];
            user.imageXLgPath = texts[7];
            user.phone = texts[8];
            user.company = texts[9];
            user.status = in.readInt();
            user.memberAnonymity = (Boolean) in.readValue(Boolean.class.getClassLoader());
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

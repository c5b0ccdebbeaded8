/*
 * Holds one directory member, which Gson fills from the member list response using the
 * SerializedName keys. It is Parcelable so it can be passed between screens. writeToParcel and the
 * Parcel constructor must use the same field order: id, name, surname, image URL.
 */
package prilatia.net.optixapp.connect.directory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A member of the venue's community directory. */
public class Member implements Parcelable {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("name")
    private String name;
    @SerializedName("surname")
    private String surname;
    @SerializedName("image")
    private String imageUrl;

    /**
     * Fields are read in exactly the order writeToParcel writes them. If either side is reordered,
     * values land in the wrong fields.
     */
    private Member(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        surname = in.readString();
        imageUrl = in.readString();
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so this returns 0.
        return 0;
    }

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}

/*
 * Serializable user profile holding name, email, address, avatar and phone as plain Strings, each
 * null until its setter runs; values are stored as given with no format checks.
 */
package app.radio.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private String userName;
    private String email;
    /**
     * A single free-form String, separate from the structured AddressInfo type.
     */
    private String address;
    private String avatar;
    private String phone;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

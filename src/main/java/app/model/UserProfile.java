/*
 * Plain holder of the user's profile; the date of birth is a Date, while the ids and loyalty
 * points are kept as text.
 */
package app.model;

import java.util.Date;

public class UserProfile {
    public String firstName;
    public String lastName;
    public String userId;
    public String gender;
    public String preferredLanguage;
    public String logonId;
    public Date dateOfBirth;
    public boolean receiveSmsNotification;
    public boolean receiveSmsPreference;
    public boolean receiveEmailPreference;
    public String civilId;
    public String loyaltyPoints;
    public boolean loyaltyError;
}

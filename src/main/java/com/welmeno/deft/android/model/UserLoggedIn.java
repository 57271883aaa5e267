/*
 * Stores a logged-in user's mobileNumber and imeiNumber as a ReactiveAndroid model. A static
 * helper selects from this model's records and casts the result to UserLoggedIn.
 */
package com.welmeno.deft.android.model;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.query.Select;

public class UserLoggedIn extends Model {
    /**
     * Mapped to the _id column, and null on a newly built object until it is set.
     */
    @PrimaryKey(name = "_id")
    private Long id;

    @Column(name = "mobileNumber")
    public String mobileNumber;

    @Column(name = "imeiNumber")
    public String imeiNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UserLoggedIn() {
        super();
    }

    public UserLoggedIn(String mobileNumber, String imeiNumber) {
        super();
        this.mobileNumber = mobileNumber;
        this.imeiNumber = imeiNumber;
    }

    public static UserLoggedIn getLoggedInUser() {
        return (UserLoggedIn) Select.from(UserLoggedIn.class).fetch();
    }
}

/*
 * Keeps the customer's login email, password and UUID as one row of the Customer table, and offers
 * a static lookup that reads a single row back from that table.
 */
package com.welmeno.deft.android.model;

import com.welmeno.deft.android.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

@Table(database = AppDatabase.class, name = "Customer")
public class Customer extends Model {

    /**
     * Unlike the other models here, the key field is public while still having accessors.
     */
    @PrimaryKey(name = "_id")
    public Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "loggedInEmail")
    public String loggedInEmail;

    public String getLoggedInEmail() {
        return loggedInEmail;
    }

    public void setLoggedInEmail(String loggedInEmail) {
        this.loggedInEmail = loggedInEmail;
    }

    @Column(name = "loggedInPassword")
    public String loggedInPassword;

    public String getLoggedInPassword() {
        return loggedInPassword;
    }

    public void setLoggedInPassword(String loggedInPassword) {
        this.loggedInPassword = loggedInPassword;
    }

    @Column(name = "customerUUID")
    public String customerUUID;

    public String getCustomerUUID() {
        return customerUUID;
    }

    public void setCustomerUUID(String customerUUID) {
        this.customerUUID = customerUUID;
    }

    public Customer() {
    }

    /**
     * Arguments arrive as email, password, UUID; the assignments inside run in a different order,
     * which is harmless because each sets an independent field.
     */
    public Customer(String loggedInEmail, String loggedInPassword, String customerUUID) {
        this.customerUUID = customerUUID;
        this.loggedInEmail = loggedInEmail;
        this.loggedInPassword = loggedInPassword;
    }

    /**
     * Sorts the table with SQLite's RANDOM() and takes the first row, so with one stored customer
     * it returns that row, and with several any of them may come back.
     */
    public static Customer getCustomer() {
        return Select.from(Customer.class).orderBy("RANDOM()").fetchSingle();
    }
}

/*
 * Holds one lock's fields for a database mapper, which uses the empty constructor and the getters.
 * The six-argument constructor builds a lock in code, and mocAvailable then starts false.
 */
package com.welmeno.deft.android.model;

/**
 * A door lock or gate controller: Locks/&lt;uid&gt;/lockDetails/&lt;lockId&gt;.
 */
public class LockDetails {
    private String lockName;
    private String lockId;
    private boolean lockState;
    /**
     * This field is boxed, so it stays null when a record has no such key, while the primitive
     * fields fall back to false.
     */
    private Integer lockToggle;
    private String type;
    private String brand;
    private boolean mocAvailable;

    public LockDetails() {
    }

    public LockDetails(String lockName, String lockId, boolean lockState, Integer lockToggle, String type, String brand) {
        this.lockName = lockName;
        this.lockId = lockId;
        this.lockState = lockState;
        this.lockToggle = lockToggle;
        this.type = type;
        this.brand = brand;
    }

    public String getLockName() {
        return lockName;
    }

    public String getLockId() {
        return lockId;
    }

    public boolean isLockState() {
        return lockState;
    }

    public String getType() {
        return type;
    }

    public Integer getLockToggle() {
        return lockToggle;
    }

    public String getBrand() {
        return brand;
    }

    public boolean isMocAvailable() {
        return mocAvailable;
    }

    /**
     * The setter takes a boxed Boolean and stores it in a primitive field, so passing null throws
     * a NullPointerException on unboxing.
     */
    public void setMocAvailable(Boolean mocAvailable) {
        this.mocAvailable = mocAvailable;
    }
}

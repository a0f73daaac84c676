/*
 * Holds a postal address built from a JSON object or a Parcel, and writes it back to a Parcel for
 * passing between Android components. The JSON constructor requires all six keys and throws
 * JSONException if any is missing. writeToParcel and readFromParcel must keep the same field order
 * (address, city, state, zip, country, coordinates), because a Parcel is read back by position.
 * CREATOR lets the framework rebuild instances through the Parcel constructor.
 */
package com.ixbetia.parceltrack;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParcelAddress implements Parcelable
{
    private String address;
    private String city;
    private String zip;
    private String state;
    private String country;
    private String coordinates;


    public ParcelAddress(JSONObject json) throws JSONException
    {
        this.address = json.getString("address");
        this.city = json.getString("city");
        this.state = json.getString("state");
        this.zip = json.getString("zip");
        this.country = json.getString("country");
        this.coordinates = json.getString("coordinates");
    }

    /**
     * Leaves every field null, so the getters return null.
     */
    public ParcelAddress()
    {
        super();
    }

    public ParcelAddress(Parcel input)
    {
        readFromParcel(input);
    }


    /**
     * Returns no special-content flags, since no field holds a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(this.address);
        parcel.writeString(this.city);
        parcel.writeString(this.state);
        parcel.writeString(this.zip);
        parcel.writeString(this.country);
        parcel.writeString(this.coordinates);
    }

    private void readFromParcel(Parcel input)
    {
        this.address = input.readString();
        this.city = input.readString();
        this.state = input.readString();
        this.zip = input.readString();
        this.country = input.readString();
        this.coordinates = input.readString();
    }

    public static final Creator<ParcelAddress> CREATOR = new Creator<ParcelAddress>()
    {
        @Override
        public ParcelAddress createFromParcel (Parcel input)
        {
            return new ParcelAddress(input);
        }

        @Override
        public ParcelAddress[] newArray (int size)
        {
            return new ParcelAddress[size];
        }
    };

    public String getAddress()
    {
        return this.address;
    }

    public String getZip()
    {
        return this.zip;
    }

    public String getCity()
    {
        return this.city;
    }

    public String getCountry()
    {
        return this.country;
    }
}

/*
 * Decodes an activation string into a key and an expiry date, using KeyTables built from this
 * device's serial number and model. Parsing runs once, in the constructor. A null string, or an
 * IOException from decoding, leaves the key and date unset, and the getters then fall back to an
 * empty key and epoch zero. isExpired compares that date with the current time.
 */
package com.ralverex.nixie.license.activation;

import com.ralverex.nixie.license.activation.codec.ActivationDecoder;
import com.ralverex.nixie.license.activation.codec.KeyTables;
import com.ralverex.nixie.util.DeviceInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ActivationRecord {
    private String activation;
    private String key;
    private long expiry = 0L;
    private Date expiryDate;

    public ActivationRecord(String activation) {
        this.activation = activation;
        if(activation != null) parse();
    }

    private void parse(){
        String serial = DeviceInfo.getSerialNumber();

        String model = DeviceInfo.getModel();
        KeyTables keyTables = new KeyTables(serial, model);

        // A one-element array used as an out parameter: decode stores the hour count in it.
        Long[] hours = new Long[1];
        try {
            ActivationInfo info = ActivationDecoder.decode(activation, keyTables, hours);
            String code = info.getCode();
            key = code;
            // expiry is set only for type 2 with a non-null key other than "KEY"; in every other
            // case it stays 0.
            if(key != null && !key.equals("KEY")) {
                byte type = info.getType();
                if(type == 2) {
                    expiry = info.getExpiry();
                }
            }

            // the code stores hours counted from 2000-06-01 00:00 UTC
            Calendar instance = Calendar.getInstance();
            instance.setTimeZone(TimeZone.getTimeZone("UTC"));
            instance.set(2000, 5, 1, 0, 0, 0);

            // The date comes from the hour count whatever the key is. For example, 24 hours gives
            // 2000-06-02 00:00 UTC, because month 5 is June in Calendar.
            instance.add(Calendar.HOUR, hours[0].intValue());
            expiryDate = instance.getTime();

        } catch (IOException e) {
            // The exception is only printed, so the fields keep their defaults and the getters'
            // fallbacks apply.
            e.printStackTrace();
        }
    }

    public Date getExpiryDate() {
        if(expiryDate != null ) return expiryDate;
        return new Date(0L);
    }

    public long getExpiry() {
        return expiry;
    }

    public String getKey() {
        if(key != null) return key;
        return "";
    }

    public boolean isExpired() {
        long t = Calendar.getInstance().getTime().getTime();
        long e = getExpiryDate().getTime();
        return e < t;
    }
    
}

package com.synodor.android.model.user;

import java.util.HashMap;
import java.util.Map;

public class Data {

    /**
     * Defaults: email shown (1), phone hidden (0). This matches UserAccount, where only 1 means
     * shown.
     */
    private Integer show_email = 1;

    private Integer show_phone = 0;

    /**
     * 
     * @return
     *     The showEmail
    */
    public Integer getShowEmail() {
        return show_email;
    }

    /**
     * 
     * @param showEmail
     *     The show_email
    */
    public void setShowEmail(Integer showEmail) {
        this.show_email = showEmail;
    }

    /**
     * 
     * @return
     *     The showPhone
    */
    public Integer getShowPhone() {
        return show_phone;
    }

    /**
     * 
     * @param showPhone
     *     The show_phone
    */
    public void setShowPhone(Integer showPhone) {
        this.show_phone = showPhone;
    }

    /**
     * The getter returns this live map, so changes made through it are kept. setAdditionalProperty
     * replaces any value already stored under the same name.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The additionalProperties
    */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     *
     * @param name
     *     The name
     * @param value
     *     The value
    */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

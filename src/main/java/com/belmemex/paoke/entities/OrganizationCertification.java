/*
 * Holds an organization certification request (an organization name and one picture) on top of
 * Certification's user id and type, and flattens it into key/value strings. The two- and
 * three-argument constructors fix the type at 4, while the four-argument one takes it from the
 * caller.
 */
package com.belmemex.paoke.entities;

/**
 * 组织认证
 *
 */
public class OrganizationCertification extends Certification {

    public String oganiztionName;
    public String auth_cer_pic1;

    public String getAuth_cer_pic1() {
        return auth_cer_pic1;
    }

    /**
     * Leaves name and picture null, so toArray then puts null values into the array.
     */
    public OrganizationCertification(int userID) {
        super(userID, 4);
    }

    public OrganizationCertification(int userID, int type, String orgName, String orgCernumPic) {
        super(userID, type);
        this.oganiztionName=orgName;
        this.auth_cer_pic1=orgCernumPic;
    }

    public void setAuth_cer_pic1(String auth_cer_pic1) {
        this.auth_cer_pic1 = auth_cer_pic1;
    }

    public String getOganiztionName() {
        return oganiztionName;
    }

    public void setOganiztionName(String oganiztionName) {
        this.oganiztionName = oganiztionName;
    }

    public OrganizationCertification(int userID, String oganiztionName,String pic) {
        super(userID, 4);
        this.oganiztionName=oganiztionName;
        this.auth_cer_pic1=pic;
    }

    @Override
    public String[] toArray() {
        // Produces four key/value pairs in the order uid, type, name and auth_cer_pic1, where name
        // carries oganiztionName.
        return new String[]{"uid",String.valueOf(getUserID()),"type",String.valueOf(getType()),"name",oganiztionName,"auth_cer_pic1",auth_cer_pic1};
    }
}

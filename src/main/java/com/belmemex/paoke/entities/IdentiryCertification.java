/*
 * Holds the details of a personal identity certification (real name, ID card number, city and
 * three pictures) on top of Certification's user id and type, and flattens them into alternating
 * key/value strings for a request. The first two constructors fix the type passed to Certification
 * at 1, while the third takes it from the caller.
 */
package com.belmemex.paoke.entities;

/**
 * 个人认证
 *
 */

public class IdentiryCertification extends Certification {

    /**
     * Sent under the key "name" by toArray.
     */
    private String userName;
    private String idcardnum;
    /**
     * Sent under the key "note" rather than "city".
     */
    private String city;
    private String auth_cer_pic1;
    private String auth_cer_pic2;
    private String auth_cer_pic3;


    public String getAuth_cer_pic1() {
        return auth_cer_pic1;
    }

    public void setAuth_cer_pic1(String auth_cer_pic1) {
        this.auth_cer_pic1 = auth_cer_pic1;
    }

    public String getAuth_cer_pic2() {
        return auth_cer_pic2;
    }

    public void setAuth_cer_pic2(String auth_cer_pic2) {
        this.auth_cer_pic2 = auth_cer_pic2;
    }

    public String getAuth_cer_pic3() {
        return auth_cer_pic3;
    }

    public void setAuth_cer_pic3(String auth_cer_pic3) {
        this.auth_cer_pic3 = auth_cer_pic3;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdcardnum() {
        return idcardnum;
    }

    public void setIdcardnum(String idcardnum) {
        this.idcardnum = idcardnum;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Leaves every detail field null, so toArray then puts null values into the array.
     */
    public IdentiryCertification(int userID) {
        super(userID, 1);
	}

    public IdentiryCertification(int userID, String name, String idcardnum, String city, String pic1, String pic2, String pic3) {
        super(userID, 1);
        this.userName=name;
        this.idcardnum=idcardnum;
        this.city=city;
        this.auth_cer_pic1=pic1;
        this.auth_cer_pic2=pic2;
        this.auth_cer_pic3=pic3;
    }

    /**
     * Unlike the other constructors, this one takes the certification type from the caller.
     */
    public IdentiryCertification(int userID, int type, String realName, String idCardNum, String city, String auth_cer_pic1, String auth_cer_pic2, String auth_cer_pic3) {
        super(userID, type);
        this.userName=realName;
        this.idcardnum=idCardNum;
        this.city=city;
        this.auth_cer_pic1=auth_cer_pic1;
        this.auth_cer_pic2=auth_cer_pic2;
        this.auth_cer_pic3=auth_cer_pic3;
    }

    @Override
    public String[] toArray() {
        // Even indexes hold keys and odd indexes hold their values, in eight pairs: uid, name,
        // type, idcardnum, note and the three picture keys. uid and type come from Certification
        // through getUserID and getType, and values are null for fields never set.
        return new String[]{"uid",String.valueOf(getUserID())
            ,"name",userName,"type",String.valueOf(getType()),"idcardnum",idcardnum,"note",city,
                "auth_cer_pic1",auth_cer_pic1,"auth_cer_pic2",auth_cer_pic2,"auth_cer_pic3",auth_cer_pic3};
    }
}

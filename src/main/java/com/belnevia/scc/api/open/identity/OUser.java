/*
 * Serializable profile bean. id, idsNo, realname, and attributes have getters only, so code can
 * change just the other fields before sending the object back through updateSimpleUser. The
 * primitive fields are 0 when unset; the object fields, region, gender and the attribute map among
 * them, can be null.
 */
package com.belnevia.scc.api.open.identity;

import java.io.Serializable;
import java.util.Map;

import unnamed.Gender;
import unnamed.Region;

/** The user's profile as the identity service answers and saves it. */
public class OUser implements Serializable {
    /**
     * Primitive, so a profile that was never given an id reads 0 here.
     */
    private long id;
    private String idsNo;
    private String nickname;
    private String realname;
    private String departmentName;
    private String specialtyName;
    private Region birthRegion;
    private long birthday;
    private Gender gender;
    private String qq;
    private String email;
    private long avatar;
    /**
     * getAttributes returns this map itself, so changes made through it change this object.
     */
    private Map<String, String> attributes;

    public long getId() {
        return id;
    }

    public String getIdsNo() {
        return idsNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSpecialtyName() {
        return specialtyName;
    }

    public void setSpecialtyName(String specialtyName) {
        this.specialtyName = specialtyName;
    }

    public Region getBirthRegion() {
        return birthRegion;
    }

    public void setBirthRegion(Region birthRegion) {
        this.birthRegion = birthRegion;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getAvatar() {
        return avatar;
    }

    public void setAvatar(long avatar) {
        this.avatar = avatar;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}

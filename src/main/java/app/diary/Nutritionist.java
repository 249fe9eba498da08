/*
 * Holds a nutritionist's first name, last name, entity and phone as nullable strings with value
 * equality. equals compares all four with null-safe Objects.equals. hashCode folds the same four
 * fields with a multiplier of 31, so equal objects always hash alike.
 */
package app.diary;

import java.util.Objects;

public final class Nutritionist {
    private String firstName;
    private String lastName;
    private String entity;
    private String phone;

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public Nutritionist() {

    }

    public Nutritionist(String firstName, String lastName, String entity, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.entity = entity;
        this.phone = phone;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEntity() {
        return entity;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public boolean equals(Object other){
        if (this == other) return true;
        if (!(other instanceof Nutritionist)) return false;
        Nutritionist nutritionist = (Nutritionist) other;

        if (!Objects.equals(firstName, nutritionist.firstName)) return false;
        if (!Objects.equals(lastName, nutritionist.lastName)) return false;
        if (!Objects.equals(entity, nutritionist.entity)) return false;
        if (!Objects.equals(phone, nutritionist.phone)) return false;

        return true;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int hashCode(){
        // A null field counts as 0. For example, all four null give 0, and a phone of "a" (hash
        // 97) with the rest null gives 97.
        int result = firstName != null ? firstName.hashCode() : 0;
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (entity != null ? entity.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        return result;
    }
    @Override
    public String toString(){
        // Uses its own Spanish labels instead of the field names, so the output text won't match
        // the getter names.
        return "Nutriologo(nombre=" + firstName + ", apellido=" + lastName + ", entidad=" + entity + ", telefono=" + phone + ")";
    }
}

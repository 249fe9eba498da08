/*
 * Mutable holder for a food's name, quantity, kind and id, read and written only through its
 * accessors. It defines no equals or hashCode, so two instances compare by identity.
 */
package app.diary;

public class Food {
    private String name;
    private long quantity;
    private int kind, id;

    public String getName(){
        return name;
    }
    public long getQuantity(){
        return quantity;
    }
    public int getKind(){
        return kind;
    }
    public int getId(){
        return id;
    }
    public void setName(String name){
        this.name = name;
    }
    public void setQuantity(long quantity){
        this.quantity = quantity;
    }
    public void setKind(int kind){
        this.kind = kind;
    }
    public void setId(int id){
        this.id = id;
    }
}

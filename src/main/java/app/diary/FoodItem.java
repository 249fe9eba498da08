package app.diary;

/**
 * Plain holder for a row of a food list: name, amount text, unit label, food id, unit id and
 * liquid kind.
 */
public class FoodItem {
    private String name;
    private String quantity;
    private String unit;
    private int id, type, kind;

    public FoodItem(String name, String quantity, String unit, int id, int type, int kind) {
        this.name = name;
        this.quantity = quantity;
        this.unit = unit;
        this.id = id;
        this.type = type;
        this.kind = kind;
    }

    public String getName(){
        return name;
    }
    public String getQuantity(){
        return quantity;
    }
    public String getUnit(){
        return unit;
    }
    public int getId(){
        return id;
    }
    public int getType(){
        return type;
    }
    public int getKind(){
        return kind;
    }
}

/*
 * Holds one piece of advice as an id, a text and three int codes (emotion, scenario, type), with
 * value equality over all five fields. equals and hashCode read the same fields, so equal
 * instances hash alike and can serve as set or map keys while they stay unchanged.
 */
package app.diary;

import java.util.Objects;

public final class Advice {
    private Long id;
    private String text;
    private int emotion;
    private int scenario;
    private int type;

    /**
     * Leaves id and text null and the three codes at 0 until the setters fill them.
     */
    public Advice() {

    }

    public Advice(Long id, String text, int emotion, int scenario, int type) {
        this.id = id;
        this.text = text;
        this.emotion = emotion;
        this.scenario = scenario;
        this.type = type;
    }

    public int getEmotion() {
        return emotion;
    }

    public int getScenario() {
        return scenario;
    }

    public String getText() {
        return text;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public void setScenario(int scenario) {
        this.scenario = scenario;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object other){
        if (this == other) return true;
        if (!(other instanceof Advice)) return false;
        Advice advice = (Advice) other;

        // Objects.equals is null-safe, so two null ids or two null texts count as equal.
        if (!Objects.equals(id, advice.id)) return false;
        if (!Objects.equals(text, advice.text)) return false;
        if (emotion != advice.emotion) return false;
        if (scenario != advice.scenario) return false;
        if (type != advice.type) return false;

        return true;
    }
    @Override
    public int hashCode() {
        // Folds the same five fields as equals with the usual multiplier of 31. For example, a
        // null id, null text, emotion 1, scenario 2 and type 3 give 0, then 0, 1, 33, and finally
        // 31*33+3 = 1026.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + emotion;
        result = 31 * result + scenario;
        result = 31 * result + type;
        return result;
    }
    @Override
    public String toString() {
        // Labels the fields with its own Spanish names instead of the Java field names, so log
        // output won't match the getter names.
        return "Consejo(idConsejo=" + id + ", textoConsejo=" + text + ", emocion=" + emotion + ", escenario=" + scenario + ", tipo=" + type + ")";
    }
}

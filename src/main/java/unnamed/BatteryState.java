/*
 * Holds a battery reading as an Observable. Each setter stores its value and notifies observers,
 * while imageResource is a plain field that notifies no one.
 */
package unnamed;

import java.util.Observable;

public class BatteryState extends Observable {
    public int level;
    public int temperature;
    public int imageResource;

    public BatteryState(int level, int temperature) {
        this.level = level;
        this.temperature = temperature;
    }

    public void setLevel(int level) {
        this.level = level;
        // notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers();
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
        setChanged();
        notifyObservers();
    }
}

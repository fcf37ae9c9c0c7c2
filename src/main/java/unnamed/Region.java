package unnamed;

import java.io.Serializable;

/** A place, such as a user's hometown. */
public class Region implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Wraps a model string, compared by value. A null model equals another null model and hashes to 0,
 * and instanceof also admits subclasses.
 */
package com.sytarix.gamesdk.entity.update;

/**
 * 更新任务的定向条件之一，按值比较
 */
public class Model {

    private String model;

    public Model() {
    }

    public Model(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Model)) return false;
        Model other = (Model) o;
        return model == null ? other.model == null : model.equals(other.model);
    }

    @Override
    public int hashCode() {
        return model == null ? 0 : model.hashCode();
    }

    @Override
    public String toString() {
        return "Model{model='" + model + "'}";
    }
}

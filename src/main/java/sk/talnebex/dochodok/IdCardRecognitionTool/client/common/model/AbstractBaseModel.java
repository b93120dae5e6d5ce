package sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model;

import java.io.Serializable;

/**
 * Base of the models a predictor fills from the recognised text. It is Serializable because the
 * scanner returns it to the caller as an Intent extra, and it carries the path of the saved snapshot.
 *
 * @param <T> the model class itself, used by mergeModel and compareTo
 */
public abstract class AbstractBaseModel<T extends AbstractBaseModel<T>> implements Comparable<T>, Serializable {

    /**
     * Path of the snapshot saved for this scan; null until setFilePath is called.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Fills this model's missing values from the given model and returns this model.
     */
    public abstract T mergeModel(T model);

    /**
     * Number of values found so far.
     */
    public abstract int getScore();

    public abstract int getMaxScore();

    /**
     * Score at which the scan counts as done.
     */
    public abstract int getMinScore();

    /**
     * The type parameter lets implementations compare and merge only with their own model class.
     */
    @Override
    public abstract int compareTo(T other);
}

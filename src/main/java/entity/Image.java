/*
 * JPA entity for the image table, holding one picture's bytes as a large object keyed by ItemCode.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.swing.ImageIcon;

@Entity
@Table(name = "image")
public class Image implements Serializable {

    @Id
    @Column(name = "ItemCode")
    private String itemCode;
    @Lob
    @Column(name = "Image")
    private byte[] image;

    /**
     * Builds a new icon from the stored bytes on every call.
     */
    public ImageIcon getImageIcon() {
        return new ImageIcon(image);
    }
}

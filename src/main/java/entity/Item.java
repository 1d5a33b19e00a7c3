/*
 * JPA entity for the item table, keyed by ItemCode, the only field it exposes.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "item")
public class Item implements Serializable {

    @Id
    @Column(name = "ItemCode")
    private String itemCode;

    public String getItemCode() {
        return itemCode;
    }
}

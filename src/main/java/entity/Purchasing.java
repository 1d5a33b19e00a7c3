/*
 * JPA entity for the purchasing table, keyed by the integer PurchasingID column, with no
 * accessors.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "purchasing")
public class Purchasing implements Serializable {

    @Id
    @Column(name = "PurchasingID")
    private Integer purchasingID;
}

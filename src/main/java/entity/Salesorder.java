/*
 * JPA entity for the salesorder table, keyed by the integer SalesOrderID column, with no
 * accessors.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "salesorder")
public class Salesorder implements Serializable {

    @Id
    @Column(name = "SalesOrderID")
    private Integer salesOrderID;
}

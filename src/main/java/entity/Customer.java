/*
 * JPA entity for the customer table, keyed by the CustomerCode column, with no accessors.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "customer")
public class Customer implements Serializable {

    @Id
    @Column(name = "CustomerCode")
    private String customerCode;
}

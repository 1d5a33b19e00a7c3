/*
 * JPA entity for the withdrawal table, keyed by the integer WithdrawalID column, with no
 * accessors.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "withdrawal")
public class Withdrawal implements Serializable {

    @Id
    @Column(name = "WithdrawalID")
    private Integer withdrawalID;
}

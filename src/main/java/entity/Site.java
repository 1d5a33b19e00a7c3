/*
 * JPA entity for the site table, keyed by SiteCode and carrying SiteName.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "site")
public class Site implements Serializable {

    @Id
    @Column(name = "SiteCode")
    private String siteCode;
    @Column(name = "SiteName")
    private String siteName;

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    /**
     * Gives "code - name", the text the site lookup field shows, for example S1 - Main Warehouse.
     */
    @Override
    public String toString() {
        return siteCode + " - " + siteName;
    }
}

-- The inventory database: the tables that the report window and the lookups read.
CREATE TABLE item (
    ItemCode VARCHAR(20) NOT NULL PRIMARY KEY,
    ItemGroupCode VARCHAR(20),
    ItemDesc VARCHAR(100),
    ItemSpecs VARCHAR(255),
    BuyUnit VARCHAR(20),
    SellingPrice DECIMAL(12,2),
    Cost DECIMAL(12,2),
    Status CHAR(1)
);
CREATE TABLE itemgroup (ItemGroupCode VARCHAR(20) NOT NULL PRIMARY KEY, ItemGroupDesc VARCHAR(100));
CREATE TABLE unitofmeasure (UnitOfMeasureCode VARCHAR(20) NOT NULL PRIMARY KEY, UnitOfMeasureDesc VARCHAR(100));
CREATE TABLE itemunit (ItemCode VARCHAR(20) NOT NULL, UnitOfMeasureCode VARCHAR(20) NOT NULL, Conversion DECIMAL(12,4),
    PRIMARY KEY (ItemCode, UnitOfMeasureCode));
CREATE TABLE itemitem (Item1 VARCHAR(20) NOT NULL, Item2 VARCHAR(20) NOT NULL, Quantity DECIMAL(12,2), PRIMARY KEY (Item1, Item2));
CREATE TABLE image (ItemCode VARCHAR(20) NOT NULL PRIMARY KEY, Image LONGBLOB);
CREATE TABLE site (SiteCode VARCHAR(20) NOT NULL PRIMARY KEY, SiteName VARCHAR(100));
CREATE TABLE supplier (SupplierCode VARCHAR(20) NOT NULL PRIMARY KEY, SupplierName VARCHAR(100));
CREATE TABLE customer (CustomerCode VARCHAR(20) NOT NULL PRIMARY KEY, CustomerName VARCHAR(100));
CREATE TABLE system (SystemID INT NOT NULL PRIMARY KEY);
INSERT INTO system VALUES (1);

CREATE TABLE receivingsummary (
    ReceivingNo VARCHAR(20) NOT NULL PRIMARY KEY,
    SupplierCode VARCHAR(20),
    ActualReceivedDate DATE,
    ReceiptNo VARCHAR(50),
    PreparedBy VARCHAR(50),
    Status CHAR(1)
);
CREATE TABLE receiving (
    ReceivingID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ReceivingNo VARCHAR(20),
    ItemCode VARCHAR(20),
    ReceivedQuantity DECIMAL(12,2),
    ReturnQuantity DECIMAL(12,2),
    ReceivingUnit VARCHAR(20),
    ReceivingSite VARCHAR(20)
);
CREATE TABLE receivingreturn (
    ReturnNo VARCHAR(20) NOT NULL PRIMARY KEY,
    SupplierCode VARCHAR(20),
    ReturnDate DATE,
    Remarks VARCHAR(255),
    PreparedBy VARCHAR(50),
    Status CHAR(1)
);
CREATE TABLE receivingreturndetail (
    ReturnDetailID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ReturnNo VARCHAR(20),
    ReceivingID INT,
    Quantity DECIMAL(12,2)
);

CREATE TABLE withdrawalsummary (
    WithdrawalNo VARCHAR(20) NOT NULL PRIMARY KEY,
    CustomerCode VARCHAR(20),
    TypeCode VARCHAR(20),
    DeliveryDate DATE,
    DocumentNo VARCHAR(50),
    PreparedBy VARCHAR(50),
    Status CHAR(1)
);
CREATE TABLE withdrawal (
    WithdrawalID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    WithdrawalNo VARCHAR(20),
    ItemCode VARCHAR(20),
    ReceivingID INT,
    ReleasedQuantity DECIMAL(12,2),
    ReturnQuantity DECIMAL(12,2),
    DeliveredQuantity DECIMAL(12,2),
    Unit VARCHAR(20),
    SiteCodeDetail VARCHAR(20),
    Price DECIMAL(12,2),
    Amount DECIMAL(12,2),
    PaidAmount DECIMAL(12,2)
);
CREATE TABLE withdrawalreturn (
    ReturnNo VARCHAR(20) NOT NULL PRIMARY KEY,
    CustomerCode VARCHAR(20),
    ReturnDate DATE,
    Remarks VARCHAR(255),
    PreparedBy VARCHAR(50),
    Status CHAR(1)
);
CREATE TABLE withdrawalreturndetail (
    ReturnDetailID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ReturnNo VARCHAR(20),
    WithdrawalID INT,
    Quantity DECIMAL(12,2)
);

CREATE TABLE salesordersummary (
    SalesOrderNo VARCHAR(20) NOT NULL PRIMARY KEY,
    CustomerCode VARCHAR(20),
    SiteCode VARCHAR(20),
    OrderDate DATE,
    PreparedBy VARCHAR(50),
    Status CHAR(1)
);
CREATE TABLE salesorder (
    SalesOrderID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    SalesOrderNo VARCHAR(20),
    ItemCode VARCHAR(20),
    OrderQuantity DECIMAL(12,2),
    ReceivedQuantity DECIMAL(12,2)
);
CREATE TABLE purchasingsummary (
    PurchasingNo VARCHAR(20) NOT NULL PRIMARY KEY,
    SupplierCode VARCHAR(20),
    SiteCode VARCHAR(20),
    Status CHAR(1)
);
CREATE TABLE purchasing (
    PurchasingID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    PurchasingNo VARCHAR(20),
    ItemCode VARCHAR(20),
    OrderQuantity DECIMAL(12,2),
    ReceivedQuantity DECIMAL(12,2)
);
CREATE TABLE transfersummary (
    TransferNo VARCHAR(20) NOT NULL PRIMARY KEY,
    SiteCode1 VARCHAR(20),
    SiteCode2 VARCHAR(20),
    TransferDate DATE,
    Remarks VARCHAR(255),
    PreparedBy VARCHAR(50),
    Status CHAR(1)
);
CREATE TABLE transfer (
    TransferID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    TransferNo VARCHAR(20),
    ItemCode VARCHAR(20),
    Quantity DECIMAL(12,2),
    TransferUnit VARCHAR(20)
);

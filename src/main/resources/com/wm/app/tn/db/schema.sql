-- The tables of the partner-profile store. No foreign keys: deleteProfile
-- deletes destinations on a second connection while its own is open.

CREATE TABLE Partner (PartnerID VARCHAR(64) PRIMARY KEY, Status VARCHAR(32), Deleted BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE PartnerIDs (IDID VARCHAR(64) PRIMARY KEY, PartnerID VARCHAR(64) NOT NULL, IDValue VARCHAR(255));
CREATE TABLE Contact (ContactID VARCHAR(64) PRIMARY KEY, Name VARCHAR(255));
CREATE TABLE PartnerContact (PartnerID VARCHAR(64) NOT NULL, ContactID VARCHAR(64) NOT NULL, PRIMARY KEY (PartnerID, ContactID));
CREATE TABLE Address (AddressID VARCHAR(64) PRIMARY KEY, ContactID VARCHAR(64), Line VARCHAR(255));
CREATE TABLE PartnerAddress (PartnerID VARCHAR(64) NOT NULL, AddressID VARCHAR(64) NOT NULL, PRIMARY KEY (PartnerID, AddressID));
CREATE TABLE Destination (DestinationID VARCHAR(64) PRIMARY KEY, URL VARCHAR(255));
CREATE TABLE PartnerDestination (PartnerID VARCHAR(64) NOT NULL, DestinationID VARCHAR(64) NOT NULL, PRIMARY KEY (PartnerID, DestinationID));
CREATE TABLE PartnerBinary (PartnerID VARCHAR(64) NOT NULL, BinaryType INT NOT NULL, Data BLOB, PRIMARY KEY (PartnerID, BinaryType));
CREATE TABLE ExtendedField (PartnerID VARCHAR(64) NOT NULL, FieldName VARCHAR(64) NOT NULL, FieldValue VARCHAR(255), PRIMARY KEY (PartnerID, FieldName));
CREATE TABLE RemotePartner (PartnerID VARCHAR(64) PRIMARY KEY, URL VARCHAR(255));
CREATE TABLE PartnerProfileGroup (PartnerID VARCHAR(64) NOT NULL, GroupName VARCHAR(64) NOT NULL, PRIMARY KEY (PartnerID, GroupName));
CREATE TABLE DLSAssociation (PartnerID VARCHAR(64) NOT NULL, DLSName VARCHAR(64) NOT NULL, PRIMARY KEY (PartnerID, DLSName));

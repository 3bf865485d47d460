ALTER DATABASE ixtador SET standard_conforming_strings = off;
create function "interval"(int) returns interval as $$select $1 * interval '1 second'$$ language sql immutable;

-- core: notification groups and the mail queue
create table internal_notification_group (groupname text primary key, groupdesc text, toaddr text, ccaddr text, bccaddr text, isenabled boolean);
create table mail_queue (mailid serial primary key, mailcategory text not null, mailidentifierkey text, mailparameters text, mailname text, class text, method text,
  instantdelete boolean, status text default 'Pending', expirytimestamp timestamp, creationdt timestamp default now(), timestamp timestamp default now(), trycount int default 0,
  constraint mail_queue_unique_category_key unique (mailcategory, mailidentifierkey));
create table mail_queue_archive (mailid int, mailcategory text, mailidentifierkey text, mailparameters text, mailname text, class text, method text,
  instantdelete boolean, status text, expirytimestamp timestamp, creationdt timestamp, timestamp timestamp);

-- util: mail templates, inbox, mail preferences
create table mail_category (catid serial primary key, catname text unique, catdesc text);
create table mail (mailname text primary key, catid int, description text, fromaddress text, fromname text, defaultsubscription boolean, allowlanguage boolean,
  wordcount int, mailcount int default 0, creationdt timestamp default now(), timestamp timestamp default now());
create table language_mail (mailname text, languagecode text, subject text, message text, contenttype text, charset text, modified boolean default false,
  primary key (mailname, languagecode));
create table translator_mail_history (userid int, mailname text, timestamp timestamp, type text, languagecode text);
create sequence seq_inbox_pkey_id;
create table inbox (id int primary key default nextval('seq_inbox_pkey_id'), messageid text unique, toaddr text not null, ccaddr text, bccaddr text, fromaddr text,
  subject text, body text, receiveddate bigint, key text, status text default 'New Mail');
create table mail_attachments (mailid int, filename text, attachment text);
create table reseller (resellerid int primary key, receivemailer boolean, receivemailerforcustomers boolean, brandingurl text);
create table customer (customerid int primary key, resellerid int, receivemailer boolean);
create table reseller_mail (resellerid int, mailname text);
create table customer_mail (customerid int, mailname text);
create table customer_general_mailpref (resellerid int primary key);
create table customer_product_mailpref (resellerid int primary key);
create table customer_domorder_mailpref (resellerid int primary key);
create table maillogger (toaddress text, fromaddress text, mailname text);

-- util: languages, messages and translators
create table language (languagecode text primary key, name text not null unique, charset text not null, status text);
create table rootcategories (rootcatid serial primary key, rootcategoryname text unique);
create table message_category (catid serial primary key, catname text unique, catdesc text);
create table message (messagename text primary key, description text, catid int, parentid int, allowlanguage boolean, wordcount int, messagecount int not null default 0);
create table language_message (messagename text, languagecode text, message text not null, modified boolean default false, primary key (messagename, languagecode));
create table message_usage (messageid text, messagedisplaysource text, numoftimes int);
create sequence seq_language_users_userid;
create table language_users (userid int primary key default nextval('seq_language_users_userid'), username text unique, password text, role text, name text,
  status text default 'Active', creationdt int not null default extract(epoch from now())::int, timestamp timestamp default now());
create table translator_language (userid int, languagecode text, primary key (userid, languagecode));
create table translator_history (userid int, messagename text, message text, timestamp timestamp, type text, languagecode text);

-- util: properties, countries, currencies, locks, monitoring, menus, service layer
create table app_pref_category (catid serial primary key, catname text unique, catdesc text);
create table application_preference (apid serial primary key, catid int, name text unique, value text, description text, type text, timestamp timestamp default now());
create table country (countrycode text primary key, name text, threelettercode text, numericcode text, continent text);
create table country_state (stateid int, statename text, countrycode text);
create table iptocountry (ip_from bigint, ip_to bigint, countrycode text);
create table currency (currencysymbol text primary key, currencyname text, currencyunit int);
create table currency_dollar_conversionrate (currencysymbol text primary key, todollarrate numeric, fromdollarrate numeric, timestamp timestamp default now());
create table execution_lock (entityid int, lockname text primary key, servernode text, threadid text);
create table reseller_connections (resellerid int, concurrentconnections int);
create table messenger_call_statistics (resellerid int, paramdump text, methodname text, node text, classname text, starttime bigint, timestamp timestamp);
create table sf_mainmenu (mainmenuid int primary key, resellerid int, menuitem text, displayposition int, submenu text);
create table sf_submenu (mainmenuid int, menuitem text not null, linkurl text not null, openinnewwindow boolean not null default false, displayposition int);
create table sitebuilder (username text, customerid int, orderid int, currentstatus text);
create table engage_orders (servicelayerusername text, customerid int, orderid int, currentstatus text);

-- cron
create sequence seq_cron_cronid;
create table cron (cronid int primary key default nextval('seq_cron_cronid'), cronname text, classname text, methodname text,
  minute int, hour int, dayofmonth int, month int, year int, dayofweek int, isrepititive boolean not null default false, interval int);
create table cron_params (cronid int, type text, name text, value text, argtype text);

-- messenger
create table responsetimelog (requestid bigint, classname text, methodname text, responsetime bigint, node text, header text);
create table responsetimelog_detail (methodname text, node text, mintime bigint, maxtime bigint, avgtime double precision, noofcalls int, timeduration bigint);

-- entity
create table entitytype (entitytypeid int primary key);

-- seed rows
insert into language (languagecode, name, charset, status) values ('en', 'English', 'utf-8', 'Active');
insert into rootcategories (rootcategoryname) values ('General');
insert into message_category (catname, catdesc) values ('General', 'General messages'),
  ('Untranslated', 'Messages kept out of the translation lists');
insert into app_pref_category (catid, catname, catdesc) values (3, 'Dynamic', 'Properties set at run time');
select setval('app_pref_category_catid_seq', 3);
insert into internal_notification_group (groupname, groupdesc, toaddr, isenabled) values
  ('AdminGroup', 'Administrators', 'admin@mailer.example', true),
  ('EmergencyGroup', 'Emergencies', 'emergency@mailer.example', true);
insert into mail_category (catname, catdesc) values ('Notification', 'Internal notification mails');
insert into mail (mailname, catid, description, fromaddress, fromname, defaultsubscription, allowlanguage) values
  ('error_notification_mail', 1, 'Error notification', 'notification@mailer.example', 'Notification', true, false),
  ('notification_mail', 1, 'Notification', 'notification@mailer.example', 'Notification', true, false);
insert into language_mail (mailname, languagecode, subject, message, contenttype, charset) values
  ('error_notification_mail', 'en', '<#=subject#>', 'Notification type: <#=notificationtype#>
Class: <#=class#>
Method: <#=method#>

<#=errormessage#>

<#=stacktrace#>
<#loop=otherinfo#><#=key#>: <#=value#>
<#/loop#>', 'text/plain; charset=utf-8', 'utf-8'),
  ('notification_mail', 'en', '<#=subject#>', 'Notification type: <#=notificationtype#>
Class: <#=class#>
Method: <#=method#>

<#=message#>
<#loop=otherinfo#><#=key#>: <#=value#>
<#/loop#>', 'text/plain; charset=utf-8', 'utf-8');

-- The x3interface database of the x3 host (stand-in schema; role x3interface owns it).
create table if not exists apps (
	name varchar(64) primary key,
	org_id varchar(32),
	app_ids varchar(64),
	dbname varchar(128),
	state varchar(16),
	pre_push boolean not null default false,
	recycle_type varchar(16),
	recycle_enable boolean not null default false,
	ger_name varchar(64)
);
create table if not exists droplet (
	name varchar(64),
	app_id varchar(16),
	state varchar(16),
	primary key (name, app_id)
);
create table if not exists white_list (
	name varchar(64) primary key
);

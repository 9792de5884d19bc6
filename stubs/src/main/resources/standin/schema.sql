-- The platform's metadata table of form designs, as the stand-in keeps it.
create table t_meta_formdesign (
    fid varchar(64) primary key,
    fnumber varchar(100),
    fbizappid varchar(64),
    fmasterid varchar(64)
);

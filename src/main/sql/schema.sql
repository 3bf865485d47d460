ALTER DATABASE ixtador SET standard_conforming_strings = off;
